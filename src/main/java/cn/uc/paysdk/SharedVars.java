/*
 * Process-wide static state: a Handler bound to the main looper, the Context that DexLoader needs
 * before it can initialize, and a debug flag.
 */
package cn.uc.paysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SharedVars {
	
	private static final String TAG = "SharedVars";
    public static Handler globalHandler = new Handler(Looper.getMainLooper());
    public static Context context = null;
    public static boolean debugMode = false;
}
