/*
 * Turns Base64 text into AES-decrypted bytes with the key given by the caller.
 */
package com.qy.kktv.home.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decryption of the server's "data" fields: AES/ECB/PKCS5Padding over the Base64 text.
 */
public class AESUtilsHelper {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AESUtilsHelper() {
    }

    /**
     * @param data the bytes of the Base64 text of the ciphertext
     * @param key  the AES key bytes (16, 24 or 32)
     * @return the plaintext bytes
     * @throws Exception on bad Base64, a bad key or a bad padding
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        // DEFAULT tolerates line breaks in the text, and bad Base64 throws
        // IllegalArgumentException.
        byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // ECB uses no IV, so only the key is needed. A key length other than 16, 24 or 32 throws
        // InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(encrypted);
    }
}
