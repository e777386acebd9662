/*
 * Drives GameActivity through a full session under Robolectric. It seeds host.server with one
 * pending message and starts the activity with that server's url as the "debug_host" extra. It
 * then waits on the lines GameActivity.heard collects to step through init, pay readiness, the
 * message dialog, a purchase and exit. Every wait goes through host.runUntil with a condition, so
 * each step moves on only once the previous answer has arrived. At the end it prints, in order,
 * the service names host.server received, then stops the server.
 */
package cn.uc.gamesdk.example;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.init.R;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the example game under Robolectric, as Android would, on a device with room and against
 * the stand-in server, plays it (reads the message, buys, exits) and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void play() throws Exception {
        // Created first: its app is the context the start intent is built on, and its server
        // answers the SDK for the whole run.
        final GameHost host = new GameHost();
        // a message waiting on the game's server, shown as soon as it is fetched
        JSONArray content = new JSONArray()
                .put(new JSONObject().put("id", "msg_text").put("text", "欢迎来到示例游戏，今日登录送 60 金币"))
                .put(new JSONObject().put("id", "msg_close").put("on_click", new JSONObject().put("action", "close")));
        // Put on the server before the activity exists. The content field is the array above,
        // encoded as one line of Base64, since NO_WRAP adds no line breaks.
        host.server.game.messages.put(new JSONObject().put("msgId", "welcome").put("displayScene", 100).put("template", "notice")
                .put("content", Base64.encodeToString(content.toString().getBytes("UTF-8"), Base64.NO_WRAP)));

        // GameActivity reads this extra in onCreate and passes it to the SDK's debug config as
        // debug_host.
        Intent start = new Intent(host.app, GameActivity.class).putExtra("debug_host", host.server.url());
        // setup() runs create, start, post-create and resume, so sdk.init from onCreate and the
        // resume lifecycle call have both been made when it returns.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, start).setup();
        final GameActivity game = controller.get();

        // Waits until any screen has been shown; the splash text is then read from the current
        // screen.
        host.runUntil(20000, () -> !host.screens.isEmpty());
        System.out.println("splash: " + ((TextView) host.screen().findViewById(R.id.laucherText)).getText());

        // Each echo blocks until a listener has recorded a matching line, so gameConfig is printed
        // only after the init result has been heard.
        echo(host, game, "init result");
        System.out.println("  gameId=" + AccountInfo.gameConfig.gameId + " channelId=" + AccountInfo.gameConfig.channelId);
        echo(host, game, "pay ready");

        // dialog() counts only a showing dialog, so this waits until the message dialog is
        // actually up.
        host.runUntil(20000, () -> dialog() != null);
        System.out.println("message dialog: " + texts(dialog().getWindow().getDecorView()));
        // Clicks the first view in the dialog whose whole text equals the label. The boolean
        // result is ignored, so a missing label leaves the dialog open and the run goes on.
        click(dialog().getWindow().getDecorView(), "关闭");

        // performClick runs the buy listener directly, which calls the SDK's doPay; its answer,
        // paid or an error code, is awaited as "pay answer".
        game.buy.performClick();
        echo(host, game, "pay answer");
        // The exit listener records "exit" right after calling the SDK's exit, then finishes the
        // activity.
        game.exit.performClick();
        echo(host, game, "exit");
        // Under Robolectric, finish() does not move the activity through its lifecycle, so pause,
        // stop and destroy are driven here; onPause and onDestroy forward them to the SDK.
        controller.pause().stop().destroy();

        List<String> services = new ArrayList<String>();
        // Only each entry's service name is kept, in the order received() returns them.
        for (StandInServer.Received r : host.server.received()) {
            services.add(r.service);
        }
        System.out.println("the stand-in received: " + services);
        host.server.stop();
    }

    /** Waits until the game's listeners heard a line that starts so, and prints it. */
    private static void echo(GameHost host, GameActivity game, String start) throws Exception {
        // A one-element array, because the lambda may capture only effectively final locals; it
        // carries the match out of the condition.
        String[] found = new String[1];
        host.runUntil(30000, () -> {
            // Every poll rescans the whole list without breaking early, so found[0] ends as the
            // last matching line. For example, with "pay answer: 1 x" and then "pay answer: 2 y"
            // heard, the second is printed.
            for (String line : game.heard) {
                if (line.startsWith(start)) {
                    found[0] = line;
                }
            }
            return found[0] != null;
        });
        System.out.println(found[0]);
    }

    private static Dialog dialog() {
        // A latest dialog that is no longer showing is treated the same as no dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Walks the view tree depth-first and joins every non-empty TextView text with " | ". A layout
     * holding TextViews "a", an empty one and "b" gives "a | b".
     */
    private static String texts(android.view.View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        // The instanceof test sits in the loop condition, so plain views run no iterations.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String inner = texts(((android.view.ViewGroup) view).getChildAt(i));
            // The separator is added only when both sides are non-empty, so empty subtrees leave
            // no doubled or leading separators.
            sb.append(sb.length() > 0 && inner.length() > 0 ? " | " : "").append(inner);
        }
        return sb.toString();
    }

    /**
     * Searches depth-first for a TextView, buttons included, whose text equals text exactly. It
     * returns true once a matching view's performClick reports that a click listener ran.
     */
    private static boolean click(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            // A match whose performClick returns false, because it has no listener, does not end
            // the search; later siblings and subtrees are still tried.
            if (click(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
