/*
 * Small helpers for starting the system installer on an APK and for parsing HTML text.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;

import java.io.File;

public class CommonUtil {

    /**
     * Starts the system installer on the APK file.
     */
    public static void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // The application context has no task of its own, so the installer has to start in a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Needs AccountInfo.context to be set, or this throws NullPointerException.
        AccountInfo.context.startActivity(intent);
    }

    public static Spanned formatFromHtml(String html) {
        return Html.fromHtml(html);
    }
}
