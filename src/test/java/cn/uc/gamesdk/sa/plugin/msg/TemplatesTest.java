/*
 * Drives the template config through several server etags, one SDK lifetime. Init fetches etag 2
 * and writes the server's JSON verbatim to display_mode.config, and a second fetch sends the kept
 * etag and changes nothing. A message with an unknown template is then dropped if its scene is
 * immediate (100) and stashed if delayed (scene 2), then shown once flushDelayed runs with sale
 * known. Finally the template set is swapped while sale shows, and closing it must still let the
 * next message show.
 */
package cn.uc.gamesdk.sa.plugin.msg;

import static cn.uc.gamesdk.sa.plugin.msg.MsgFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.msg.display.DisplayMessage;
import cn.uc.gamesdk.sa.plugin.msg.display.DisplayModeMgr;
import cn.uc.gamesdk.sa.plugin.msg.storage.MsgInfoDaoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * msg_update_template_json at init keeps the server's newer templates; an unchanged etag keeps
 * them; a message whose template is unknown is dropped when immediate, stashed when delayed; a
 * message whose template goes while it shows still frees the display when closed.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    @Test
    public void templatesFollowTheEtagAndUnknownTemplatesDropOrStash() throws Exception {
        GameHost host = new GameHost();
        // The server's first set is etag "2" with templates notice and promo.
        host.server.game.templates = templates("2", "promo");
        host.init();

        assertTrue(host.runUntil(20000, received(host, "res.msgtempl.get")));
        assertTrue(host.runUntil(5000, known("promo")));
        // The first request sends etag "1", so the server's "2" counts as newer.
        assertEquals("1", host.server.received("res.msgtempl.get").get(0).data.getString("etag"));
        // The file lives beside the files dir, under ucgamesdk/conf, and must equal the served
        // JSON string exactly.
        File file = new File(host.app.getFilesDir().getParent(), "ucgamesdk/conf/display_mode.config");
        assertEquals(templates("2", "promo").toString(), new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        // unchanged etag: the server answers nothing new, the templates stay
        invoke("msg_update_template_json");
        // Waits for the second template request, which this invoke triggers.
        assertTrue(host.runUntil(5000, requests(host, 2)));
        assertEquals("2", host.server.received("res.msgtempl.get").get(1).data.getString("etag"));
        assertTrue(known("promo").call());

        // unknown templates: the immediate message is dropped, the delayed one waits for its scene
        assertTrue(host.runUntil(10000, received(host, "msg.list.get")));
        host.server.game.templates = templates("3", "sale");
        // "later" uses the delayed scene 2 with template sale, which arrives with etag 3. "now"
        // uses scene 100 with template "gone", which no etag ever provides.
        host.server.game.messages.put(message("later", 2, "sale", content("限时特卖")))
                .put(message("now", 100, "gone", content("不会显示")));
        invoke("msg_request");
        // Waits until etag 3's templates are loaded before scene 2 is flushed.
        assertTrue(host.runUntil(5000, known("sale")));
        // flushDelayed(2) releases the messages stashed for scene 2, here "later".
        DisplayMessage.getInstance().flushDelayed(2);
        assertTrue(host.runUntil(10000, showing("限时特卖")));
        // "now" was stored as a row but never marked shown, because its template stayed unknown.
        assertEquals(0, MsgInfoDaoProvider.getInstance().getMsgInfo("now", 0).getHasShow());

        // the showing message's template goes: closing it still lets the next one show
        host.server.game.templates = templates("4", "promo");
        invoke("msg_update_template_json");
        // Etag 4 brings back notice and promo only, so sale disappears while its message still
        // shows.
        assertTrue(host.runUntil(5000, () -> !known("sale").call()));
        host.server.game.messages.put(message("next", 100, "notice", content("下一条消息")));
        invoke("msg_request");
        // Closes the message whose template is no longer known, and the display must still be
        // freed for "next".
        find("msg_close").performClick();
        assertTrue(host.runUntil(10000, showing("下一条消息")));
    }

    /**
     * Each set holds notice plus one named template, all with layout msg_dialog and disp_type "1".
     * For example, templates("2", "promo") gives
     * {"etag":"2","templ_data":[{"templ_name":"notice",...},{"templ_name":"promo",...}]}.
     */
    static JSONObject templates(String etag, String name) throws Exception {
        JSONArray data = new JSONArray();
        for (String n : new String[] {"notice", name}) {
            data.put(new JSONObject().put("templ_name", n).put("layout_name", "msg_dialog").put("disp_type", "1"));
        }
        return new JSONObject().put("etag", etag).put("templ_data", data);
    }

    static Callable<Boolean> known(final String template) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looks names up under disp_type "1", the only type templates() writes.
                return DisplayModeMgr.getInstance().getTemplateNames("1").contains(template);
            }
        };
    }

    static Callable<Boolean> requests(final GameHost host, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.server.received("res.msgtempl.get").size() >= count;
            }
        };
    }
}
