/*
 * Follows a full init. A splash screen shows the in-progress text, changes to the success text,
 * and finishes no sooner than two seconds after init. The channel ids sent by the server must be
 * stored in preferences and in AccountInfo. The same game id, channel, client id, SDK version and
 * debug mode must reach the pay SDK's AppConfig. A second init must reuse the client id, so only
 * one client-id creation event is ever uploaded.
 */
package cn.uc.gamesdk.sa.plugin.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.settings.SdkPreference;
import cn.uc.paysdk.lib.config.AppConfig;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    @Test
    public void initShowsTheSplashSyncsChannelsAndReportsSuccess() throws Exception {
        final GameHost host = new GameHost();
        host.server.game.channelId = "ch_server";
        host.server.game.flChannelId = "fl_server";
        // Wall-clock start for the two-second minimum checked below.
        long start = System.currentTimeMillis();
        host.init();

        assertTrue(host.runUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !host.screens.isEmpty();
            }
        }));
        // The first screen built is the splash, and its status view is kept so that later checks
        // read that same view.
        final TextView status = (TextView) host.screen().findViewById(R.id.laucherText);
        assertEquals("正在初始化...", status.getText().toString());
        assertTrue(host.runUntil(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "初始化成功".equals(status.getText().toString());
            }
        }));
        assertTrue(host.runUntil(20000, host.initDone()));
        // At least 2000 ms must pass from init to the result, however fast the server replies.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertTrue(host.screen().isFinishing());
        assertArrayEquals(new Object[] {0, "初始化成功"}, host.initResults.get(0));

        assertEquals("ch_server", SdkPreference.getChannelId());
        assertEquals("fl_server", SdkPreference.getFirstLoginChannelId());
        assertEquals("ch_server", AccountInfo.gameConfig.channelId);
        assertEquals("1.0.0", AccountInfo.gameSdkVersion);
        String clientId = AccountInfo.userId;
        // The client id in AccountInfo must equal the one saved in preferences.
        assertEquals(SdkPreference.getCi(), clientId);
        // the result Bundle goes on to the pay SDK's init
        assertTrue(host.runUntil(20000, () -> !host.payInitResults.isEmpty()));
        assertEquals("0", AppConfig.gameId);
        assertEquals("ch_server", AppConfig.channelId);
        assertEquals(clientId, AppConfig.userId);
        assertEquals("1.0.0", AppConfig.gameSdkVersion);
        assertTrue(AppConfig.debugMode);

        // a second init keeps the client id
        host.initResults.clear();
        host.init();
        assertTrue(host.runUntil(20000, host.initDone()));
        assertEquals(clientId, AccountInfo.userId);
        int created = 0;
        for (standin.StandInServer.Received r : host.server.received("stat.upload")) {
            // Counts sg_ci_create events over every stat upload from both inits.
            created += "sg_ci_create".equals(r.data.optString("event")) ? 1 : 0;
        }
        assertEquals(1, created);
    }
}
