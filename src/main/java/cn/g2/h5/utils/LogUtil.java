/*
 * Wraps android.util.Log so each message carries the tag "[G2-H5GAME] " plus the caller's tag and
 * is dropped while isDebug is false. isDebug starts true, so messages print until init replaces it
 * with Helper.isApkInDebug on the application context.
 */
package cn.g2.h5.utils;

import android.util.Log;

import cn.g2.h5.H5GameApplication;

public class LogUtil {

    public static boolean isDebug = true;
    public static String TAG_PREFIX = "[G2-H5GAME]";

    public static void init(){
        isDebug = Helper.isApkInDebug(H5GameApplication.getContext());
    }

    public static void d(String tag, String value) {
        if (isDebug)
            Log.d(TAG_PREFIX + " " + tag, value);
    }

    public static void e(String tag, String value) {
        if (isDebug)
            Log.e(TAG_PREFIX + " " + tag, value);
    }

    public static void i(String tag, String value) {
        if (isDebug)
            Log.i(TAG_PREFIX + " " + tag, value);
    }

    public static void v(String tag, String value) {
        if (isDebug)
            Log.v(TAG_PREFIX + " " + tag, value);
    }

    public static void w(String tag, String value) {
        if (isDebug)
            Log.w(TAG_PREFIX + " " + tag, value);
    }
}
