/*
 * Writes log text through the SDK's Logger.
 */
package com.EldaLio.utils;

import com.melrolor.sdk.util.Logger;

public final class LLog {
    private LLog() {
    }

    public static void e(String msg) {
        Logger.log(msg);
    }
}
