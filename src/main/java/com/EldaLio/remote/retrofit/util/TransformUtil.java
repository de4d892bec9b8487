/*
 * Text helpers of the fuse requests: encrypts the request parameters and reads reply streams.
 */
package com.EldaLio.remote.retrofit.util;

import com.EldaLio.utils.LLog;
import com.EldaLio.utils.rsa.LDes3;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public final class TransformUtil {
    private TransformUtil() {
    }

    /**
     * The parameters as JSON, encrypted with the key; empty when encryption fails.
     */
    public static String getParams(HashMap<String, Object> params, String key) {
        try {
            // Gson serialises the map, then LDes3 encrypts the JSON. Any exception is logged and
            // gives an empty string, so callers always receive text.
            return LDes3.encode(new Gson().toJson(params), key);
        } catch (Exception e) {
            LLog.e("getParams " + e);
            return "";
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes the bytes as UTF-8.
     * try-with-resources closes the stream even on error. A read error returns an empty string and
     * drops the bytes already read.
     */
    public static String inputStreamToString(InputStream in) {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LLog.e("inputStreamToString " + e);
            return "";
        }
    }

    /**
     * Removes one leading U+FEFF byte order mark, which would otherwise stop JSON parsing at the
     * first character. Null, and text without the mark, come back unchanged.
     */
    public static String clearBom(String s) {
        return s != null && s.startsWith("\uFEFF") ? s.substring(1) : s;
    }
}
