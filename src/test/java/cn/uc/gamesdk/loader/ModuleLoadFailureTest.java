/*
 * Checks init when no module can be loaded. A plain file created where the SDK's folder would go
 * stops extraction. Init must then end with code -2 and the failure text, register no init
 * dispatcher and start no SDK screen.
 */
package cn.uc.gamesdk.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.sa.GameHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleLoadFailureTest {

    @Test
    public void initReportsFailureWhenNoRootModuleCanBeLoaded() throws Exception {
        GameHost host = new GameHost();
        // the modules folder cannot be made: nothing is extracted, so no root module loads
        assertTrue(new File(host.app.getFilesDir().getParent(), "ucgamesdk").createNewFile());
        host.init();
        // Waits up to 20 seconds of real time for the first init result.
        assertTrue(host.runUntil(20000, host.initDone()));
        assertArrayEquals(new Object[] {-2, "初始化失败"}, host.initResults.get(0));
        assertNull(ModuleHost.getInstance().getDispatcher("init"));
        assertTrue(host.screens.isEmpty());
    }
}
