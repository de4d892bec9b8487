/*
 * AES/CBC encryption of the SDK's stored data under a text key; the 16-byte key is the MD5 of the
 * text and a random IV leads the Base64 output. Both methods return null when they fail.
 */
package com.melrolor.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private AesUtils() {
    }

    /**
     * An MD5 digest is always 16 bytes, so the key is AES-128 whatever the text's length; the same
     * text always gives the same key, so decrypt must get exactly the text encrypt got. A null key
     * throws NullPointerException, which both callers catch.
     */
    private static SecretKeySpec key(String key) throws GeneralSecurityException {
        byte[] bytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(bytes, "AES");
    }

    public static String encrypt(String key, String plain) {
        try {
            // A fresh random IV on each call makes two encryptions of the same text differ; it
            // travels in the clear as the first 16 bytes so decrypt can read it back.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Grows the IV array to full length, then appends the ciphertext: IV(16) + ciphertext.
            // A 5-byte text pads to 16 bytes, giving 32 bytes, which Base64 turns into 44
            // characters.
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            Logger.printError("encrypt " + e);
            return null;
        }
    }

    public static String decrypt(String key, String encoded) {
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Input under 16 bytes makes IvParameterSpec throw and returns null; a wrong key most
            // often fails the padding check, though it can also give garbled text.
            cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            Logger.printError("decrypt " + e);
            return null;
        }
    }
}
