/*
 * Hashes the given bytes with MD5 and returns 32 lowercase hex digits, two for each byte.
 */
package com.pelverix.wxapi;

import java.security.MessageDigest;

/**
 * 微信支付签名用的MD5 (小写十六进制)
 */
public class MD5 {

    public static String encode(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff stops negative bytes printing as eight hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
