package com.ly.sdk.utils;

import java.security.MessageDigest;

public class EncryptUtils {

    /**
     * Lowercase hex md5 of the UTF-8 bytes; "" when md5 cannot be had.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
