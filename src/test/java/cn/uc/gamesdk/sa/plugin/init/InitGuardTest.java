/*
 * Checks two init guards. Init without the listeners throws IllegalArgumentException. An init
 * called while another runs gets code -2 and the in-progress text, and the first init still
 * finishes with code 0.
 */
package cn.uc.gamesdk.sa.plugin.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.UCGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitGuardTest {

    @Test
    public void initNeedsBothListenersAndRunsOneAtATime() throws Exception {
        GameHost host = new GameHost();
        try {
            UCGameSdk.defaultSdk().init(host.game);
            fail("init without listeners");
        } catch (IllegalArgumentException expected) {
        }

        host.init();
        UCGameSdk.defaultSdk().init(host.game);
        // The -2 result is at index 0, ahead of the running init's result, and is already in the
        // list when the second init returns.
        assertArrayEquals(new Object[] {-2, "正在初始化"}, host.initResults.get(0));
        assertTrue(host.runUntil(20000, () -> host.initResults.size() == 2));
        assertArrayEquals(new Object[] {0, "初始化成功"}, host.initResults.get(1));
    }
}
