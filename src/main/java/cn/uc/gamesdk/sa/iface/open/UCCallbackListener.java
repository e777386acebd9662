/*
 * Generic result listener carrying a status code and typed data.
 */
package cn.uc.gamesdk.sa.iface.open;

/**
 * Result listener handed to the SDK by the game and between plugins.
 */
public interface UCCallbackListener<T> {
    void callback(int statusCode, T data);
}
