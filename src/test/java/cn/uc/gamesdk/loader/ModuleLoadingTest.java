package cn.uc.gamesdk.loader;

import static org.junit.Assert.assertArrayEquals;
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
        assertEquals(0, host.initResults.get(0)[0]);

        String[] files = new File(host.app.getFilesDir().getParent(), "ucgamesdk/modules").list();
        Arrays.sort(files);
        assertArrayEquals(new String[] {"sdkplugin_init.apk", "sdkplugin_msg.apk", "sdkplugin_root.apk"}, files);
        for (String module : new String[] {"root", "init", "msg"}) {
            assertEquals("cn.uc.gamesdk.sa.plugin." + module,
                    ModuleHost.getInstance().getModuleInfo("cn.uc.gamesdk.sa.plugin." + module).getPackageName());
        }
        assertNotNull(ModuleHost.getInstance().getDispatcher("init"));
        assertEquals(host.app, AccountInfo.context);
        // the root plugin's functions reached the stand-in
        assertEquals(1, host.server.received("base.channel.check").size());
        assertEquals(1, host.server.received("sys.config.get").size());
    }
}
