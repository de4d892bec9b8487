/*
 * Shared helpers of the SDK: one preference store, resource-id lookups by name, hashing,
 * timestamps and activity checks.
 */
package com.melrolor.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CheckUtils {

    /**
     * Every preference read and write goes to this one file; InitTest clears it by the same name.
     */
    private static final String PREFS = "gzyx_sdk";

    private CheckUtils() {
    }

    public static boolean isEmpty(String s) {
        // Only null and "" count as empty; " " does not.
        return s == null || s.length() == 0;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so any context, an activity included, reaches the
        // same private store.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Null when the key was never written.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; a read right after already sees the new value in
        // memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // False when the key was never written.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static int getRes(Context context, String name, String type) {
        // getIdentifier looks the name up in the app's own package and returns 0 when no resource
        // of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getRes(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getRes(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getRes(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getRes(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getRes(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getRes(context, name, "style");
    }

    /**
     * Lower-case hex MD5, the hash every request sign is made with.
     */
    public static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A Byte argument prints as unsigned, so -1 gives "ff"; the 16 digest bytes always
                // make 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is not expected; it is rethrown
            // unchecked rather than returning a partial hash.
            throw new IllegalStateException(e);
        }
    }

    public static String encodePassword(String password) {
        return hash(password);
    }

    /**
     * Unix time in seconds, as text.
     */
    public static String getTimestamp() {
        // Integer division drops the milliseconds: 12345999 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getTime() {
        // A new formatter on each call, so calls from several threads share no formatter state;
        // the time is in the device's default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static Activity getActivity(Context context) {
        // Peels ContextWrapper layers until it meets an Activity; an application context or any
        // context that is not a wrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Saves a picture of the register screen, which shows the new account and password, so the
     * player keeps them; returns the file, or null when it could not be written.
     */
    public static File saveRegisteredAccount(Context context, View view) {
        // A view that has not been laid out has zero size, and createBitmap would throw on it.
        if (context == null || view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // App-specific storage needs no permission but is null when external storage is
        // unavailable.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        // The millisecond time in the name makes each save a new file rather than overwriting the
        // last.
        File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Logger.printError("saveRegisteredAccount " + e);
            return null;
        }
    }
}
