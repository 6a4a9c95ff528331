package me.welretor.util;

import android.util.Log;

/**
 * The app's logging front: every call goes to android.util.Log, under DEFAULT_TAG when the caller
 * names no tag.
 */
public final class DDLog {

    public static final String DEFAULT_TAG = "DD";

    private DDLog() {
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        // As in e, a null msg is logged as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    /**
     * Here the first string is the message, not a tag; e(tag, msg) is the two-string form that
     * takes a tag.
     */
    public static void e(String msg, Throwable tr) {
        e(DEFAULT_TAG, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The message is passed through String.valueOf because callers often hand in
     * e.getMessage(), which may be null and which Log would refuse.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
