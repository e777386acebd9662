/*
 * Serves a 100 KiB APK and drives UpdateGameController from the download prompt to the installer
 * intent. After the click, it runs the main looper one task at a time and records every distinct
 * "正在下载" progress title. The test then expects the install prompt, an ACTION_VIEW APK intent for
 * the file under ucgamesasdk/downloads, the exact bytes on disk, and no leftover ".tmpl" file.
 * installs() is shared with UpdateGameBranchesTest.
 */
package cn.uc.gamesdk.sa.plugin.msg;

import static cn.uc.gamesdk.sa.plugin.msg.MsgFixture.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.msg.dialog.UpdateGameController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The update-game dialog: download page, download with progress, install prompt and installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateGameFlowTest {

    @Test
    public void promptDownloadsWithProgressThenPromptsAndStartsTheInstall() throws Exception {
        GameHost host = new GameHost();
        host.init();
        assertTrue(host.runUntil(20000, host.initDone()));
        // The file is 100 KiB of zeros, large enough to produce several progress titles.
        byte[] apk = new byte[100 * 1024];
        UpdateGameController controller = new UpdateGameController(null);
        controller.setDownloadUrl(host.server.putFile("game.apk", apk));
        controller.setDescription("新版本更好玩");
        controller.update();

        assertTrue(host.runUntil(5000, showing("下载安装/更新")));
        // Before the click, the prompt holds only the title, the description and one button.
        assertEquals("提示\n新版本更好玩\n下载安装/更新\n", shown());
        click("下载安装/更新");

        // one main-looper task at a time, so each title the progress writes can be seen
        List<String> titles = new ArrayList<String>();
        long end = System.currentTimeMillis() + 10000;
        // Ends once a line reads exactly "安装", the install button; "下载安装/更新" does not match
        // because "安装" there is followed by "/".
        while (!shown().contains("安装\n") && System.currentTimeMillis() < end) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // When the looper is idle, the download thread has not posted yet, so the loop sleeps
            // 5 ms instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            // The first line is the title; with no dialog showing, split gives [""], which is
            // never recorded.
            String title = shown().split("\n")[0];
            if (title.startsWith("正在下载") && !titles.contains(title)) {
                titles.add(title);
            }
        }
        // More than two distinct titles show that progress was written in steps, not just at start
        // and end.
        assertTrue(titles.toString(), titles.size() > 2);
        assertEquals("正在下载...(100%)", titles.get(titles.size() - 1));
        // After 100%, the title switches to the install prompt's wording and the button to "安装".
        assertEquals("更新包下载中…(100%)\n新版本更好玩\n安装\n", shown());

        final File file = new File(Environment.getExternalStorageDirectory(), "ucgamesasdk/downloads/game.apk");
        assertTrue(host.runUntil(3000, installs(host, file)));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The ".tmpl" file holds the download in progress and must be gone once it completes.
        assertFalse(new File(file.getPath() + ".tmpl").exists());
    }

    /**
     * Matches any started intent with ACTION_VIEW, data whose path equals the file path, and the
     * APK MIME type.
     */
    static Callable<Boolean> installs(final GameHost host, final File file) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i : host.started) {
                    if (Intent.ACTION_VIEW.equals(i.getAction()) && i.getData() != null
                            && file.getPath().equals(i.getData().getPath())
                            && "application/vnd.android.package-archive".equals(i.getType())) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
