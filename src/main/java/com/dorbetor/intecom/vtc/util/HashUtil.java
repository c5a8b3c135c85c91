/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as 32
 * lowercase hex characters, or null if no MD5 provider exists.
 */
package com.dorbetor.intecom.vtc.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static String md5(String text) {
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.reset();
            md5Digest.update(text.getBytes());
            byte[] digest = md5Digest.digest();
            int size = digest.length;

            StringBuilder stringBuilder = new StringBuilder(size << 1);
            for (int i = 0; i < size; i++) {
                // Masking before the shift stops negative bytes from sign-extending; byte 0xAB
                // gives 'a' here and 'b' on the next line.
                stringBuilder.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
                stringBuilder.append(Character.forDigit(digest[i] & 0x0f, 16));
            }

            return stringBuilder.toString();

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
