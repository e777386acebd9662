/*
 * Checks module loading in three ways. A full init must extract the three built-in module archives
 * and register each one under its package name. initModules alone must work when the app targets
 * Android 7. loadModules must accept a module whose manifest names functions but no depends. The
 * last test builds its archive with the aapt tool at run time, so it needs aapt on the path and
 * the framework resources at the given location.
 */
package cn.uc.gamesdk.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.util.SdkContext;

import java.io.File;
import java.io.FileOutputStream;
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
        // The first init result must have code 0 before any module state is checked.
        assertEquals(0, host.initResults.get(0)[0]);

        String[] files = new File(host.app.getFilesDir().getParent(), "ucgamesdk/modules").list();
        // File.list gives no set order, so the names are sorted before they are compared with the
        // expected array.
        Arrays.sort(files);
        assertArrayEquals(new String[] {"sdkplugin_init.apk", "sdkplugin_msg.apk", "sdkplugin_root.apk"}, files);
        // Each module is looked up by its full package name, and the info found must report that
        // same name back.
        for (String module : new String[] {"root", "init", "msg"}) {
            assertEquals("cn.uc.gamesdk.sa.plugin." + module,
                    ModuleHost.getInstance().getModuleInfo("cn.uc.gamesdk.sa.plugin." + module).getPackageName());
        }
        assertNotNull(ModuleHost.getInstance().getDispatcher("init"));
        // init is given the game activity, but AccountInfo must hold the application object.
        assertEquals(host.app, AccountInfo.context);
        // the root plugin's functions reached the stand-in
        assertEquals(1, host.server.received("base.channel.check").size());
        assertEquals(1, host.server.received("sys.config.get").size());
    }

    @Test
    public void modulesLoadWhereSharedPreferencesRefuseWorldModes() throws Exception {
        GameHost host = new GameHost();
        // from Android 7 on, world-readable or world-writable preferences throw
        host.app.getApplicationInfo().targetSdkVersion = 24;
        // initModules runs here without init, so the context the modules read is set by hand
        // first.
        SdkContext.context = host.app;
        assertTrue(ModuleHost.getInstance().initModules());
        assertNotNull(ModuleHost.getInstance().getDispatcher("init"));
    }

    @Test
    public void aModuleThatNamesNoDependsLoads() throws Exception {
        GameHost host = new GameHost();
        SdkContext.context = host.app;
        // The manifest gives a package, a version code and one functions entry, and no depends
        // entry.
        File manifest = new File(host.app.getCacheDir(), "AndroidManifest.xml");
        FileOutputStream out = new FileOutputStream(manifest);
        out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"test.leaf\""
                + " android:versionCode=\"1\"><application><meta-data android:name=\"functions\""
                + " android:value=\"leaf_call\" /></application></manifest>").getBytes("UTF-8"));
        out.close();
        File dir = new File(host.app.getCacheDir(), "leaf");
        dir.mkdirs();
        // aapt packages the manifest alone into an archive named like the root module, in a folder
        // of its own, so loadModules finds only this archive.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", dir + "/sdkplugin_root.apk").inheritIO().start();
        // A non-zero exit code from aapt fails the test before any loading is tried.
        assertEquals(0, aapt.waitFor());

        String optimized = host.app.getCacheDir().getPath();
        // The loader over the app's own source, with the test's class loader as its parent, is
        // what loadModules receives as top.
        ModuleClassLoader top = new ModuleClassLoader(host.app.getApplicationInfo().sourceDir, optimized, null, getClass().getClassLoader());
        assertTrue(new ModuleManager().loadModules(top, dir.getPath(), optimized));
        // The function name declared in the manifest must lead back to the module's package.
        assertEquals("test.leaf", ModuleClassLoader.findPackageByFunction("leaf_call"));
    }
}
