/*
 * Checks module updating. The server offers a version 2 of the init module, and init must download
 * it once and replace the extracted archive. It must also remove the .lock file and save the
 * folder's modify time in preferences. A second initModules must then leave the downloaded bytes
 * in place.
 */
package cn.uc.gamesdk.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.utils.settings.SdkPreference;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleUpdateTest {

    @Test
    public void aNewerModuleIsDownloadedAndKeptOnTheNextStart() throws Exception {
        GameHost host = new GameHost();
        // the init module as its versionCode 2 (the files are compared by content: Robolectric keeps
        // the archive info it read first for a path)
        byte[] newer = Files.readAllBytes(Paths.get("target/test-classes/sdkplugin_init_v2.apk"));
        // Registered as versionCode 2 under the init module's package and served under the file
        // name whose requests are counted below.
        host.server.game.putPackage("cn.uc.gamesdk.sa.plugin.init", 2, "sdkplugin_init_v2.apk", newer);
        host.init();
        // The modules folder sits beside the app's files directory, under ucgamesdk.
        File dir = new File(host.app.getFilesDir().getParent(), "ucgamesdk/modules");
        File init = new File(dir, "sdkplugin_init.apk");
        File lock = new File(dir, ".lock");
        // replaced, the lock gone and the folder's date recorded (the replace ends in that order)
        assertTrue(host.runUntil(20000, () -> init.exists() && Arrays.equals(newer, Files.readAllBytes(init.toPath()))
                && !lock.exists() && dir.lastModified() == SdkPreference.getModulesModifyDate()));
        // A second download of the same archive would make this count 2.
        assertEquals(1, host.server.received("sdkplugin_init_v2.apk").size());

        // the next start keeps the newer module instead of extracting the built-in one again
        assertTrue(ModuleHost.getInstance().initModules());
        assertArrayEquals(newer, Files.readAllBytes(init.toPath()));
    }
}
