/*
 * Stores two messages directly through MsgInfoDaoProvider and shows the first with
 * msg_display_from_db, checking that its image resolved from a resource name. It then serves a
 * flagged message, two malformed ones and a valid one behind the shown message. Closing the shown
 * message must skip the three bad ones and show the valid one. The rows are checked afterwards:
 * the flagged and malformed messages keep has_show 0.
 */
package cn.uc.gamesdk.sa.plugin.msg;

import static cn.uc.gamesdk.sa.plugin.msg.MsgFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.storage.MsgInfoDaoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

/**
 * msg_display_from_db shows a stored message (its image named by resource); then, queued behind it, a message the user flagged
 * no-longer-display and ones whose content is no JSON or no Base64 are closed unseen and the next one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredMessagesTest {

    @Test
    public void storedMessageShowsThenFlaggedAndMalformedOnesAreSkipped() throws Exception {
        GameHost host = new GameHost();
        host.init();
        // Waits until init has asked for the message list, so the rows below are inserted after
        // init's own request.
        assertTrue(host.runUntil(20000, received(host, "msg.list.get")));
        LinkedList<MsgInfo> stored = new LinkedList<MsgInfo>();
        // s1 carries an extra image binding whose src names the resource msg_banner, and its
        // noLongerDisplay flag is 0.
        stored.add(stored("s1", content("库存消息").put(bind("msg_image", "src", "msg_banner")), 0));
        stored.add(stored("s2", content("不再提醒的消息"), 1));
        MsgInfoDaoProvider.getInstance().insertAll(stored);
        // s2 is served with the same id as the stored row flagged 1. "bad" carries text that is
        // not JSON, and "bad64" has its content replaced by a raw string that is not Base64.
        host.server.game.messages.put(message("s2", 100, "notice", content("不再提醒的消息")))
                .put(message("bad", 100, "notice", "不是JSON"))
                .put(message("bad64", 100, "notice", "").put("content", "AAAAA"))
                .put(message("m3", 100, "notice", content("最新消息")));

        invoke("msg_display_from_db");
        assertTrue(host.runUntil(10000, showing("库存消息")));
        assertNotNull(((ImageView) find("msg_image")).getDrawable());
        assertTrue(host.runUntil(5000, MessageDialogTest.row("s1", "has_show")));
        // The request runs while s1 still shows, so the served messages queue behind it.
        invoke("msg_request");
        // Closing s1 frees the display, and the queue must pass over s2, bad and bad64 before m3
        // shows.
        find("msg_close").performClick();

        assertTrue(host.runUntil(10000, showing("最新消息")));
        MsgInfo s2 = MsgInfoDaoProvider.getInstance().getMsgInfo("s2", 0);
        // s2's stored flag survives the server sending it again, and it is never marked shown.
        assertEquals(1, s2.getNoLongerDisplay());
        assertEquals(0, s2.getHasShow());
        // The malformed message was stored as a row but never marked shown.
        assertEquals(0, MsgInfoDaoProvider.getInstance().getMsgInfo("bad", 0).getHasShow());
    }

    /**
     * Takes the content from the same Base64 string a server message carries, so the row matches
     * what a received message stores. displayScene 100 and template "notice" match the served
     * messages.
     */
    static MsgInfo stored(String msgId, Object content, int noLongerDisplay) throws Exception {
        JSONObject json = message(msgId, 100, "notice", content);
        MsgInfo m = new MsgInfo();
        m.setMsgId(msgId);
        m.setTemplate("notice");
        m.setDisplayScene(100);
        m.setContent(json.getString("content"));
        m.setNoLongerDisplay(noLongerDisplay);
        return m;
    }
}
