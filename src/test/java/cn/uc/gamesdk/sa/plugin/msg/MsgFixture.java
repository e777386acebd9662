/*
 * Builds messages shaped as the server sends them, runs msg plugin functions through the
 * dispatcher, and reads or clicks the views of the latest Robolectric dialog. message()
 * Base64-encodes a content array, and content(), bind() and action() build that array from view
 * bindings. shown() flattens the showing dialog's texts, and showing(), closed() and received()
 * wrap checks as Callables that host.runUntil polls until they turn true. click() and find() look
 * up views in ShadowDialog.getLatestDialog(), so a dialog must already have been shown before they
 * are called.
 */
package cn.uc.gamesdk.sa.plugin.msg;

import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.uc.gamesdk.sa.plugin.msg.apkupdate.ResApkLoader;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Messages as the server sends them, the msg functions, and what a dialog shows. */
public class MsgFixture {

    /** A message of msg.list.get: content is Base64 of the JSON array of view bindings. */
    public static JSONObject message(String msgId, int scene, String template, Object content) throws Exception {
        // toString() accepts a JSONArray or any other object, and a plain String passes through
        // unchanged, which is how StoredMessagesTest builds content that is not JSON.
        String text = content.toString();
        // NO_WRAP keeps the Base64 on a single line with no trailing newline, as one JSON string
        // value.
        return new JSONObject().put("msgId", msgId).put("displayScene", scene).put("template", template)
                .put("content", Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP));
    }

    /** A text and a close button. */
    public static JSONArray content(String text) throws Exception {
        // The close binding's value is an action object, giving for example
        // {"id":"msg_close","on_click":{"action":"close"}}.
        return new JSONArray().put(bind("msg_text", "text", text)).put(bind("msg_close", "on_click", action("close")));
    }

    public static JSONObject bind(String id, String key, Object value) throws Exception {
        return new JSONObject().put("id", id).put(key, value);
    }

    public static JSONObject action(String action) throws Exception {
        return new JSONObject().put("action", action);
    }

    public static void invoke(String func) {
        // The dispatcher is looked up by function name with the fixture's class loader, and the
        // function is invoked with a null bundle and null remaining arguments.
        DispatcherFactory.getDispatcher(MsgFixture.class.getClassLoader(), func).invoke(func, null, null, null);
    }

    /** The texts of every TextView under the view that shows one, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Empty TextViews are skipped so they add no blank lines, and each text ends in '\n', so a
        // dialog with only a title "提示" yields "提示\n".
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        // Children are visited depth-first in index order, so the result lists texts in layout
        // order, and the tests compare it as an exact string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The texts of the showing dialog, or "" when none shows. */
    public static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed counts as nothing showing, which is what
        // closed() waits for.
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    public static Callable<Boolean> showing(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown().contains(text);
            }
        };
    }

    public static Callable<Boolean> received(final cn.uc.gamesdk.sa.GameHost host, final String service) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the server has logged at least one request under that name, which may
                // be a service or a served file name such as "msg_dialog_v2.apk".
                return !host.server.received(service).isEmpty();
            }
        };
    }

    public static Callable<Boolean> closed() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown().isEmpty();
            }
        };
    }

    /** Clicks the view of the showing dialog that shows exactly this text. */
    public static void click(String text) {
        // With no dialog ever shown, getLatestDialog() returns null and this line throws before
        // the assertion is reached.
        View v = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) {
            // The failure message lists what the dialog does show, to tell a wrong label from a
            // missing dialog.
            throw new AssertionError("no " + text + " in " + shown());
        }
        v.performClick();
    }

    private static View withText(View view, String text) {
        // Matches the whole text exactly, unlike showing(), which uses contains. The first match
        // in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of the showing dialog whose id has that name in the template's resource APK. */
    public static View find(String idName) {
        // The cast expects an Integer id for an id name; for a layout name the same loader returns
        // a View, as ResApkUpdateTest checks.
        int id = (Integer) ResApkLoader.getInstance().getResource(idName);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id);
    }
}
