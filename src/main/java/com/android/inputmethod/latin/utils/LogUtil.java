/*
 * Passes info-level messages straight to android.util.Log, unchanged.
 */
package com.android.inputmethod.latin.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
