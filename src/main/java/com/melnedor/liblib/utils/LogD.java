/*
 * Sends log messages on to android.util.Log only while the ENABLE_LOG switch is on.
 */
package com.melnedor.liblib.utils;

import android.util.Log;

import com.melnedor.liblib.constants.Constants;

/**
 * Log facade: messages reach android.util.Log only while Constants.ENABLE_LOG is on.
 */
public class LogD {

    /**
     * The caller still builds msg when logging is off, because Java evaluates the argument before
     * the check.
     */
    public static void d(String tag, String msg) {
        if (Constants.ENABLE_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Constants.ENABLE_LOG) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Constants.ENABLE_LOG) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (Constants.ENABLE_LOG) {
            Log.v(tag, msg);
        }
    }
}
