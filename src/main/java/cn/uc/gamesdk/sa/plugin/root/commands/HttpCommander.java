/*
 * Answers the http_request call synchronously: the two string params go straight to
 * ServerClient.request on the caller's thread, so the call blocks until the server answers or the
 * request fails.
 */
package cn.uc.gamesdk.sa.plugin.root.commands;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.root.net.ServerClient;

/**
 * http_request: "service" and "jsonData" to the game's server; its answer under "jsonResponse".
 */
public class HttpCommander implements ICall {

    @Override
    public Bundle call(String apiName, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        Bundle result = new Bundle();
        // A null jsonData is sent as an empty data object; when the server cannot be reached or
        // answers other than 200, the bundle holds null under jsonResponse.
        result.putString("jsonResponse", ServerClient.request(params.getString("service"), params.getString("jsonData")));
        return result;
    }
}
