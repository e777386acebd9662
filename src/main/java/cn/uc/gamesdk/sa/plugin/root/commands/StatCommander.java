/*
 * Turns each peg call into a JSON record and posts it to stat.upload on a pool thread, returning
 * null at once. The record is built on the caller's thread, so the params bundle is read
 * completely before call returns.
 */
package cn.uc.gamesdk.sa.plugin.root.commands;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.net.ServerClient;
import cn.uc.gamesdk.sa.plugin.utils.common.AsynThreadPool;
import cn.uc.gamesdk.sa.plugin.utils.common.JsonUtil;

/**
 * peg, peg_finish, peg_failed, peg_cancel, peg_heartbeat ("stat_event", "stat_content",
 * "stat_csid"): sent to the game's server off the caller's thread.
 */
public class StatCommander implements ICall {
    private static final String SERVICE = "stat.upload";

    @Override
    public Bundle call(String apiName, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        String csid = params.getString("stat_csid");
        // type is the api name itself. Without stat_csid the current AccountInfo.sessionId is
        // taken, read at call time rather than when the upload runs; a null event or content
        // leaves that key out.
        final String data = JsonUtil.build("type", apiName, "event", params.getString("stat_event"), "content",
                params.getString("stat_content"), "csid", csid == null ? AccountInfo.sessionId : csid).toString();
        AsynThreadPool.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                ServerClient.request(SERVICE, data);
            }
        });
        return null;
    }
}
