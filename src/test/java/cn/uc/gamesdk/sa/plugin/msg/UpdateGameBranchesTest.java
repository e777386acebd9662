package cn.uc.gamesdk.sa.plugin.msg;

import static cn.uc.gamesdk.sa.plugin.msg.MsgFixture.*;
import static cn.uc.gamesdk.sa.plugin.msg.UpdateGameFlowTest.installs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.KeyEvent;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.msg.dialog.UpdateGameController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The update-game dialog's other ways, one SDK lifetime: a failed download offers a retry that
 * downloads; back while downloading asks to cancel and confirming cancels the download; a file
 * already downloaded goes straight to the install prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateGameBranchesTest {

    @Test
    public void retryAfterFailureCancelAndExistingFile() throws Exception {
        GameHost host = new GameHost();
        host.init();
        assertTrue(host.runUntil(20000, host.initDone()));
        File downloads = new File(Environment.getExternalStorageDirectory(), "ucgamesasdk/downloads");

        // the file is not served yet: the download fails, retry downloads it once it is
        update(host, host.server.url() + "/files/late.apk");
        click("下载安装/更新");
        assertTrue(host.runUntil(5000, showing("下载过程中遇到未知错误")));
        assertEquals("提示\n下载过程中遇到未知错误\n关闭下载\n立即重试\n", shown());
        host.server.putFile("late.apk", new byte[1000]);
        click("立即重试");
        assertTrue(host.runUntil(5000, installs(host, new File(downloads, "late.apk"))));

        // back while downloading asks to cancel; "是" cancels the download held at the server
        host.server.filesGate = new CountDownLatch(1);
        update(host, host.server.putFile("slow.apk", new byte[1000]));
        click("下载安装/更新");
        assertTrue(host.runUntil(5000, received(host, "slow.apk")));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(host.runUntil(3000, showing("是否确定取消")));
        assertEquals("提示\n是否确定取消\n是\n否\n", shown());
        click("是");
        host.server.filesGate.countDown();
        final File slow = new File(downloads, "slow.apk");
        assertFalse(host.runUntil(2000, installs(host, slow)));
        assertFalse(slow.exists() || new File(slow.getPath() + ".tmpl").exists());
        assertTrue(host.screen().isFinishing());

        // already downloaded: straight to the install prompt, installed on "安装"
        File ready = new File(downloads, "ready.apk");
        assertTrue(ready.createNewFile());
        update(host, host.server.url() + "/files/ready.apk");
        assertTrue(host.runUntil(5000, showing("更新包下载中…(100%)")));
        click("安装");
        assertTrue(host.runUntil(3000, installs(host, ready)));
        assertTrue(host.server.received("ready.apk").isEmpty());
    }

    /** A new controller's update, until its dialog shows. */
    static void update(GameHost host, String url) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        UpdateGameController controller = new UpdateGameController(null);
        controller.setDownloadUrl(url);
        controller.setDescription("新版本更好玩");
        controller.update();
        assertTrue(host.runUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && !shown().isEmpty();
            }
        }));
    }
}
