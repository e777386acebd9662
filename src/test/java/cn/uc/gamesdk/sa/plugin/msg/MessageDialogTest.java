/*
 * Puts one message with four bound views on the server, runs init and follows the message through
 * its dialog. The message must be fetched once, its image downloaded once, the dialog set to 0.8
 * of the screen width and the row marked shown. Clicking the link must start a browser intent with
 * the configured parameter appended. Clicking the image must mark the row read and keep the dialog
 * open. Checking no-longer-display must store that flag, and close must end the dialog and its
 * screen.
 */
package cn.uc.gamesdk.sa.plugin.msg;

import static cn.uc.gamesdk.sa.plugin.msg.MsgFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.storage.MsgInfoDaoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** msg_request after init: a message put into the server shows as a dialog; its actions. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void messageFromServerShowsAsDialogAndItsActionsWork() throws Exception {
        final GameHost host = new GameHost();
        String page = host.server.url() + "/page?x=1";
        String image = host.server.putFile("banner.png", Files.readAllBytes(Paths.get("src/main/res/drawable/msg_btn_orange.png")));
        // urlAppendParams maps a regular expression over URLs to parameters added to matching
        // ones. The page url matches, so from=msg is appended to it.
        host.server.game.systemConfig.put("urlAppendParams",
                new JSONObject().put("http://127\\.0\\.0\\.1:\\d+/page.*", new JSONObject().put("from", "msg")));
        // Message m1 binds a text with a link, an image with a show_url action, a close action and
        // a no-longer-display check action.
        host.server.game.messages.put(message("m1", 100, "notice", new JSONArray()
                .put(bind("msg_text", "text", "双倍经验 <a href=\"" + page + "\">详情</a>"))
                .put(bind("msg_image", "url", image).put("on_click", action("show_url").put("url", page)))
                .put(bind("msg_close", "on_click", action("close")))
                .put(bind("msg_no_longer", "on_check", action("no_longer_display")))));
        host.init();

        // The shown text is the html with its tags removed, so the link appears only as its label.
        assertTrue(host.runUntil(20000, showing("双倍经验 详情")));
        assertEquals(1, host.server.received("msg.list.get").size());
        assertEquals(1, host.server.received("banner.png").size());
        assertNotNull(((ImageView) find("msg_image")).getDrawable());
        // layout_attr width 0.8 of the screen
        int screen = host.app.getResources().getDisplayMetrics().widthPixels;
        // Pixels are 0.8 times the screen width, truncated to int; a 320-pixel screen gives 256.
        assertEquals((int) (0.8f * screen), ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
        assertTrue(host.runUntil(3000, row("m1", "has_show")));

        // the link opens the page with the appended parameters
        TextView text = (TextView) find("msg_text");
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // With never(), runUntil runs the looper for the full 500 ms so the click's intent reaches
        // started; its false result is ignored.
        host.runUntil(500, never());
        Intent browser = host.started.get(host.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The existing query x=1 is kept and the parameter is joined to it with &.
        assertEquals(page + "&from=msg", browser.getDataString());

        // show_url on the image marks the message read; display type 1 keeps the dialog open
        find("msg_image").performClick();
        assertTrue(host.runUntil(3000, row("m1", "has_read")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // no-longer-display is stored; close closes the dialog and its screen
        find("msg_no_longer").performClick();
        assertTrue(host.runUntil(3000, row("m1", "nolonger_display")));
        find("msg_close").performClick();
        assertTrue(host.runUntil(3000, closed()));
        // Closing the dialog must also finish the ProxyActivity that hosted it.
        assertTrue(host.screen().isFinishing());
    }

    static Callable<Boolean> row(final String msgId, final String flag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Null until the message has been stored. A flag counts as set only when it is 1,
                // and any flag name other than has_show and has_read reads the no-longer-display
                // value.
                MsgInfo m = MsgInfoDaoProvider.getInstance().getMsgInfo(msgId, 0);
                return m != null && 1 == ("has_show".equals(flag) ? m.getHasShow()
                        : "has_read".equals(flag) ? m.getHasRead() : m.getNoLongerDisplay());
            }
        };
    }

    static Callable<Boolean> never() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Always false, so runUntil runs the looper until its time is up and then returns
                // false.
                return false;
            }
        };
    }
}
