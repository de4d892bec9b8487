/*
 * Returns the device's IP address as AppUtils.getIpAddress reports it.
 */
package com.EldaLio.utils;

import android.content.Context;

import com.melrolor.sdk.util.AppUtils;

public final class LUtils {
    private LUtils() {
    }

    public static String getIPAddress(Context context) {
        return AppUtils.getIpAddress();
    }
}
