/*
 * Thin android.util.Log wrappers; the one-argument e logs under the fixed tag "sxhh".
 */
package com.minovo.sxhh.utils;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e("sxhh", msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
