/*
 * Two callbacks: one receives a status and a Response, the other an SDKError.
 */
package cn.uc.paysdk.face.commons;

/**
 * The game's listener for pay init and pay results.
 */
public interface SDKCallbackListener {
    void onSuccessful(int status, Response response);

    void onErrorResponse(SDKError error);
}
