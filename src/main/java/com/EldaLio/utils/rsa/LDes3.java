/*
 * Triple-DES (DESede/ECB/PKCS5Padding, Base64 text) of the fuse server's messages; the key is the
 * UTF-8 text, cut or zero-padded to 24 bytes.
 */
package com.EldaLio.utils.rsa;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LDes3 {
    private LDes3() {
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // Arrays.copyOf sizes the key for DESede: a 30-byte key loses its last 6 bytes, and a
        // 10-byte key gets 14 zero bytes. A null key throws.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        return cipher;
    }

    public static String encode(String plain, String key) throws Exception {
        // The ciphertext is Base64 on a single line. decode expects that same form, and its
        // exceptions pass to the caller.
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decode(String encoded, String key) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encoded, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }
}
