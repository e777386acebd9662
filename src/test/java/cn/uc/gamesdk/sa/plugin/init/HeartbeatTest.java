/*
 * Checks the heartbeat. With aliveTime 1 in the system config, at least three heartbeat uploads
 * must arrive. Each carries a backtick-separated content string with sg_hb first, the session id
 * third and 1 fifth, plus the session id as csid. After the config is switched to disableAlive and
 * synced again, restarting the scheduler must send no further beats.
 */
package cn.uc.gamesdk.sa.plugin.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.init.control.HeartbeatScheduler;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.loader.ModuleHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer.Received;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    @Test
    public void heartbeatSendsAtTheConfiguredIntervalAndNotWhenDisabled() throws Exception {
        final GameHost host = new GameHost();
        host.server.game.systemConfig = new JSONObject("{\"aliveTime\":1}");
        host.init();
        assertTrue(host.runUntil(20000, () -> heartbeats(host).size() >= 3));
        List<Received> beats = heartbeats(host);
        // Field indexes 0, 2 and 4 are checked, and the fields between them are not.
        String[] first = beats.get(0).data.getString("content").split("`");
        assertEquals("sg_hb", first[0]);
        assertEquals(AccountInfo.sessionId, first[2]);
        assertEquals("1", first[4]);
        assertEquals(AccountInfo.sessionId, beats.get(0).data.getString("csid"));

        host.server.game.systemConfig = new JSONObject("{\"disableAlive\":true}");
        // sc_sync is invoked directly to fetch the changed config without running init again.
        ModuleHost.getInstance().getDispatcher("sc_sync").invoke("sc_sync", null, null, null);
        HeartbeatScheduler.start();
        Thread.sleep(1000); // a beat already on its way is counted
        // Counts taken 2.5 seconds apart must match, so no beat is sent after the restart.
        int stopped = heartbeats(host).size();
        Thread.sleep(2500);
        assertEquals(stopped, heartbeats(host).size());
    }

    private static List<Received> heartbeats(GameHost host) {
        List<Received> beats = new java.util.ArrayList<Received>();
        for (Received r : host.server.received("stat.upload")) {
            // Only stat.upload requests of type peg_heartbeat count, and other stat uploads from
            // init are skipped.
            if ("peg_heartbeat".equals(r.data.optString("type"))) {
                beats.add(r);
            }
        }
        return beats;
    }
}
