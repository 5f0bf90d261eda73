/*
 * Writes every message at debug level to android.util.Log under one shared tag.
 */
package com.telsara.boot;

import android.util.Log;

/**
 * One tag for the boot package's log lines.
 */
public class Logger {

    private static final String TAG = "telsara";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
