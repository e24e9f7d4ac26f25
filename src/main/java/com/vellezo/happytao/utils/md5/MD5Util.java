package com.vellezo.happytao.utils.md5;

import java.security.MessageDigest;

public class MD5Util {
    /** MD5 of the UTF-8 text as 32 lower-case hex digits. */
    public String md5Encode(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
