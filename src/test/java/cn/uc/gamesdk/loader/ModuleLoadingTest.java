package cn.uc.gamesdk.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleLoadingTest {

    @Test
    public void initLoadsEveryModuleAndReachesTheInitPlugin() throws Exception {
        GameHost host = new GameHost();
        host.init();
        assertTrue(host.runUntil(20000, host.initDone()));
        File dir = new File(host.app.getFilesDir().getParent(), "ucgamesdk/modules");
        String[] files = dir.list();
        Arrays.sort(files);
        System.out.println(Arrays.toString(files) + " " + host.initResults.get(0)[0] + " " + host.initResults.get(0)[1]);
        System.out.println(host.server.received());
        assertNotNull(ModuleHost.getInstance().getModuleInfo("cn.uc.gamesdk.sa.plugin.root"));
        assertEquals(host.app, AccountInfo.context);
    }
}
