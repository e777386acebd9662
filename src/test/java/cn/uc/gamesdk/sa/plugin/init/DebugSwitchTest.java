/*
 * Checks that UC.ini on external storage turns on debug logging only when its signature part
 * matches its key. The line is the key, three plus signs, then the Base64 of ByteStrings.toBytes
 * of the key's ByteStrings.sha1. A first init with another key's hash must log no DEBUG item under
 * the init plugin's tag, and a second init with the right hash must log one.
 */
package cn.uc.gamesdk.sa.plugin.init;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.utils.codec.ByteStrings;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugSwitchTest {

    @Test
    public void ucIniOpensLoggingOnlyForAMatchingSignature() throws Exception {
        GameHost host = new GameHost();
        String key = "debug-key";
        // A well-formed line whose hash was made from a different key.
        writeIni(key + "+++" + Base64.encodeToString(ByteStrings.toBytes(ByteStrings.sha1("other-key")), Base64.NO_WRAP));
        host.init();
        assertTrue(host.runUntil(20000, host.initDone()));
        assertFalse(debugLogged());

        writeIni(key + "+++" + Base64.encodeToString(ByteStrings.toBytes(ByteStrings.sha1(key)), Base64.NO_WRAP));
        // Cleared so that initDone waits for the second init's result and not the first one's.
        host.initResults.clear();
        host.init();
        assertTrue(host.runUntil(20000, host.initDone()));
        assertTrue(debugLogged());
    }

    private static void writeIni(String line) throws Exception {
        File ini = new File(Environment.getExternalStorageDirectory(), "ucgamesasdk/UC.ini");
        ini.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(ini);
        writer.write(line + "\n");
        writer.close();
    }

    private static boolean debugLogged() {
        // Log items collected by earlier inits stay in the log, so any DEBUG item under the tag
        // counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ucgamesasdk_init")) {
            if (item.type == Log.DEBUG) {
                return true;
            }
        }
        return false;
    }
}
