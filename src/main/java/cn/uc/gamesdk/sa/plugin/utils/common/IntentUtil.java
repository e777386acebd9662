/*
 * Builds a browser intent; NEW_TASK lets a context that is not an Activity start it.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    /**
     * Opens the URL in the browser; started from the application context.
     */
    public static Intent openBrowserIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
