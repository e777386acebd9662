/*
 * Checks that with 256 free blocks, 1 MB, init fails with code -100 and the low-storage text. Init
 * must stop before any channel check reaches the server.
 */
package cn.uc.gamesdk.sa.plugin.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.sa.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitNoRoomTest {

    @Test
    public void aDeviceWithoutRoomGetsTheFailureResult() throws Exception {
        GameHost host = new GameHost(256); // 1 MB free
        host.init();
        assertTrue(host.runUntil(20000, host.initDone()));
        assertArrayEquals(new Object[] {-100, "手机内存不足，初始化失败"}, host.initResults.get(0));
        assertTrue(host.server.received("base.channel.check").isEmpty());
    }
}
