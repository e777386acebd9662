/*
 * Serves a version 2 resource package and runs init, then waits for the SDK to fetch that APK. It
 * checks that the pkginfo request reported version 1 and the package name, and that the stored APK
 * file becomes byte-identical to version 2. It also checks that the reloaded loader inflates
 * msg_dialog. It then turns on disableResUpdate, syncs the system config and reruns the update,
 * expecting no second pkginfo request.
 */
package cn.uc.gamesdk.sa.plugin.msg;

import static cn.uc.gamesdk.sa.plugin.msg.MsgFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.msg.apkupdate.ApkInfo;
import cn.uc.gamesdk.sa.plugin.msg.apkupdate.ResApkLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * msg_update_res_apk at init replaces the shipped resource APK by the server's newer one and
 * reloads it; with disableResUpdate in the system config it asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ResApkUpdateTest {

    @Test
    public void newerResourceApkReplacesTheOldOneUnlessUpdatesAreDisabled() throws Exception {
        final GameHost host = new GameHost();
        String pkg = "cn.uc.gamesdk.sa.res.msg_dialog";
        final byte[] v2 = Files.readAllBytes(Paths.get("target/test-classes/msg_dialog_v2.apk"));
        // The server offers version 2 of the package under the file name the SDK will then
        // download.
        host.server.game.putPackage(pkg, 2, "msg_dialog_v2.apk", v2);
        host.init();

        assertTrue(host.runUntil(20000, received(host, "msg_dialog_v2.apk")));
        // The SDK reports its shipped version 1, which is lower than the server's 2, so the
        // download follows.
        assertEquals(1, host.server.received("res.pkginfo.get").get(0).data.getInt("pkg_ver"));
        assertEquals(pkg, host.server.received("res.pkginfo.get").get(0).data.getString("pkg_name"));
        // (Robolectric keeps an APK's parsed manifest by path, so the version is read from the bytes)
        assertTrue(host.runUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls until the file at ApkInfo's path holds exactly the served bytes, since the
                // write may finish after the download request is logged.
                return Arrays.equals(v2, Files.readAllBytes(Paths.get(new ApkInfo("msg_dialog").getPath())));
            }
        }));
        // For a layout name the loader returns an inflated View, which shows the replaced APK was
        // loaded.
        assertTrue(ResApkLoader.getInstance().getResource("msg_dialog") instanceof View);

        host.server.game.systemConfig.put("disableResUpdate", true);
        // sc_sync has to run first so the root plugin holds disableResUpdate before
        // msg_update_res_apk reads it.
        invoke("sc_sync");
        invoke("msg_update_res_apk");
        // runUntil returns false when the condition stays false for the whole 1000 ms, so the
        // pkginfo request count stays at 1.
        assertFalse(host.runUntil(1000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.server.received("res.pkginfo.get").size() > 1;
            }
        }));
    }
}
