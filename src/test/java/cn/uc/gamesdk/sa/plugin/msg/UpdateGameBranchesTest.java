/*
 * Runs the update-game dialog's failure and alternative paths against one initialised host, in
 * order, each starting a fresh controller through update(). The download directory on external
 * storage accumulates files across the sections, each under its own name. Server state drives each
 * branch: a file not yet served, a CountDownLatch that holds the file answer, and a file created
 * in advance. The last section builds an UpdateGameDialog directly from a modified prompt config
 * and records the button code its single button reports.
 */
package cn.uc.gamesdk.sa.plugin.msg;

import static cn.uc.gamesdk.sa.plugin.msg.MsgFixture.*;
import static cn.uc.gamesdk.sa.plugin.msg.UpdateGameFlowTest.installs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.msg.config.UpdateGameDialogConfig;
import cn.uc.gamesdk.sa.plugin.msg.dialog.UpdateGameController;
import cn.uc.gamesdk.sa.plugin.msg.dialog.UpdateGameDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The update-game dialog's other ways, one SDK lifetime: no SD card or a failed download offers a
 * retry that downloads; back while downloading asks to cancel, "否" goes on and "是" cancels the
 * download; a file already downloaded goes straight to the install prompt; a dialog whose config
 * leaves out the close icon and the confirm button confirms with the one button left.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateGameBranchesTest {

    @Test
    public void retryCancelExistingFileAndOneButtonDialog() throws Exception {
        GameHost host = new GameHost();
        host.init();
        assertTrue(host.runUntil(20000, host.initDone()));
        // Every downloaded or pre-placed APK is expected in this folder, and installs() compares
        // against paths in it.
        File downloads = new File(Environment.getExternalStorageDirectory(), "ucgamesasdk/downloads");

        // no SD card: retry once it is back; the file is not served yet, so the download fails,
        // and retry downloads it once it is
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // late.apk is not served yet, so once storage returns, the first retry fails with the
        // unknown-error text.
        update(host, host.server.url() + "/files/late.apk");
        click("下载安装/更新");
        assertTrue(host.runUntil(5000, showing("SD卡未挂载或空间不够")));
        // The dialog text reads top to bottom: title, message, then both button labels.
        assertEquals("提示\nSD卡未挂载或空间不够\n稍后再试\n立即重试\n", shown());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click("立即重试");
        assertTrue(host.runUntil(5000, showing("下载过程中遇到未知错误")));
        assertEquals("提示\n下载过程中遇到未知错误\n关闭下载\n立即重试\n", shown());
        // Serving the file now makes the next retry download it and start the installer.
        host.server.putFile("late.apk", new byte[1000]);
        click("立即重试");
        assertTrue(host.runUntil(5000, installs(host, new File(downloads, "late.apk"))));

        // back while downloading asks to cancel; "否" goes on downloading, "是" cancels the
        // download held at the server
        host.server.filesGate = new CountDownLatch(1);
        update(host, host.server.putFile("slow.apk", new byte[1000]));
        click("下载安装/更新");
        // Waits until the request reaches the server, so the back key arrives mid-download.
        assertTrue(host.runUntil(5000, received(host, "slow.apk")));
        // Only ACTION_UP is dispatched, and that alone brings up the cancel question.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().dispatchKeyEvent(back);
        assertTrue(host.runUntil(3000, showing("是否确定取消")));
        assertEquals("提示\n是否确定取消\n是\n否\n", shown());
        click("否");
        // Answering "否" returns to the progress dialog, whose title starts with "正在下载".
        assertTrue(host.runUntil(3000, showing("正在下载")));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(back);
        assertTrue(host.runUntil(3000, showing("是否确定取消")));
        click("是");
        // The gate is released only after the cancel, so any data arriving late must not produce a
        // file or an install.
        host.server.filesGate.countDown();
        final File slow = new File(downloads, "slow.apk");
        assertFalse(host.runUntil(2000, installs(host, slow)));
        // Neither the APK nor its ".tmpl" file may be left behind after a cancel.
        assertFalse(slow.exists() || new File(slow.getPath() + ".tmpl").exists());
        assertTrue(host.screen().isFinishing());

        // already downloaded: straight to the install prompt, installed on "安装"
        File ready = new File(downloads, "ready.apk");
        assertTrue(ready.createNewFile());
        update(host, host.server.url() + "/files/ready.apk");
        // The install prompt appears at 100% without any progress steps.
        assertTrue(host.runUntil(5000, showing("更新包下载中…(100%)")));
        click("安装");
        assertTrue(host.runUntil(3000, installs(host, ready)));
        assertTrue(host.server.received("ready.apk").isEmpty());

        final List<Integer> clicks = new ArrayList<Integer>();
        UpdateGameDialogConfig config = UpdateGameDialogConfig.createPromptConfig();
        // An iconId of 0 leaves the close icon out, and the positive button is hidden, so "好" on
        // the negative button is the only one left.
        config.closeButton.iconId = 0;
        config.positiveButton.visible = false;
        config.negativeButton.visible = true;
        config.negativeButton.text = "好";
        UpdateGameDialog dialog = new UpdateGameDialog(host.game);
        dialog.bind(config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                clicks.add(which);
            }
        });
        dialog.show();
        click("好");
        // The lone negative button reports BUTTON_CONFIRM rather than a cancel code.
        assertEquals(Arrays.asList(UpdateGameDialog.BUTTON_CONFIRM), clicks);
    }

    /** A new controller's update, until its dialog shows. */
    static void update(GameHost host, String url) throws Exception {
        // The dialog showing before the call is captured, so the wait ends only on a new dialog
        // with text, not on the previous one.
        final Dialog before = ShadowDialog.getLatestDialog();
        UpdateGameController controller = new UpdateGameController(null);
        controller.setDownloadUrl(url);
        controller.setDescription("新版本更好玩");
        controller.update();
        assertTrue(host.runUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // !shown().isEmpty() also requires the new dialog to be showing, because shown()
                // returns "" otherwise.
                return ShadowDialog.getLatestDialog() != before && !shown().isEmpty();
            }
        }));
    }
}
