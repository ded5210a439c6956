/*
 * Computes MD5 digests of strings as 32-character lower-case hex.
 */
package utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of content.
     */
    public static String md5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null content throws NullPointerException before hashing.
            byte[] hash = digest.digest(content.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                // High nibble first; the mask drops sign extension, so byte 0xA5 (-91 in Java)
                // gives (hash >> 4) & 0x0f = 0xa, then 0x5, producing "a5".
                out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[hash[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a MessageDigest algorithm every Java platform must provide, so this rethrows
            // unchecked.
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
