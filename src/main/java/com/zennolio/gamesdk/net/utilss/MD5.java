/*
 * Hex MD5 digest helper used for request signatures and the hashed device id.
 */
package com.zennolio.gamesdk.net.utilss;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    /**
     * 字符串（UTF-8）的 MD5，小写十六进制
     */
    public static String getMD5String(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte such as -1 as ff rather than a
                // sign-extended value; two digits per byte give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Reached only if the platform lacks MD5, turning the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
