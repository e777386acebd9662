/*
 * Holds the shell's Context in one static field, which stays null until assigned.
 */
package cn.uc.gamesdk.sa.util;

import android.content.Context;

/**
 * The shell's context, set by UCGameSdk.init before modules load.
 */
public class SdkContext {
    public static Context context = null;
}
