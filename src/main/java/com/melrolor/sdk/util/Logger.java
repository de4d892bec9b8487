/*
 * SDK logging: print and printError always write, log only in debug mode.
 */
package com.melrolor.sdk.util;

import android.util.Log;

import com.melrolor.sdk.net.ApiConfig;

public final class Logger {

    private static final String TAG = "GZYX";

    private Logger() {
    }

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void printError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        if (ApiConfig.debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
