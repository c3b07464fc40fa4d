/*
 * Static wrappers over android.util.Log at five levels; each passes its tag, message and optional
 * throwable on unchanged. The one-letter methods call the long-named ones.
 */
package com.ralnevan.android.ad.util;

import android.util.Log;

/**
 * The SDK's log, by tag through android.util.Log. The short forms are the same calls.
 */
public final class AdLog {
    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void verbose(String tag, String message, Throwable t) {
        Log.v(tag, message, t);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void v(String tag, String message) {
        verbose(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    /**
     * debug has no throwable form, so this overload calls Log.d itself.
     */
    public static void d(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void w(String tag, String message, Throwable t) {
        warn(tag, message, t);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }
}
