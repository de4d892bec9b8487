/*
 * Device and app facts that the SDK sends with its requests, and screen unit conversions.
 */
package com.melrolor.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A stable id of this device and app, made from the android id, the package and the model.
     */
    public static String getDeviceId(Context context) {
        // Concatenates with no separator and hashes into 32 hex characters; a different package
        // gives a different id on the same device, and a null android id enters the text as
        // "null".
        return CheckUtils.hash(getAndroidId(context) + context.getPackageName() + Build.MODEL);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Null when the package manager cannot find the app's own package; both callers fall back on
     * that.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // Never null: "" when the package info or its versionName is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * True while the app has never been updated since it was installed.
     */
    public static boolean isFirstInstall(Context context) {
        PackageInfo info = packageInfo(context);
        // lastUpdateTime equals firstInstallTime until the first update moves it; false when the
        // package info is missing.
        return info != null && info.firstInstallTime == info.lastUpdateTime;
    }

    public static String getIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface order, skipping IPv6. A
            // null interface list makes Collections.list throw NullPointerException, which is
            // caught, so the method falls back to 127.0.0.1.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Logger.printError("getIpAddress " + e);
        }
        return "127.0.0.1";
    }

    public static int dpToPx(Resources resources, float dp) {
        // The cast truncates: 3dp at density 2.625 is 7.875, which becomes 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
