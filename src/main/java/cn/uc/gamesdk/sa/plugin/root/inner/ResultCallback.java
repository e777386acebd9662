/*
 * A generic result callback; status is a boxed Integer, so it may be null.
 */
package cn.uc.gamesdk.sa.plugin.root.inner;

/**
 * An asynchronous result handed back inside the SDK.
 */
public interface ResultCallback<T> {
    void onResult(Integer status, T result);
}
