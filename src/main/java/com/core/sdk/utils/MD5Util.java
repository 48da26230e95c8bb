/*
 * Produces lower-case hex MD5 digests of UTF-8 text or of a file's bytes; both paths end in hex,
 * which writes two characters per byte, 32 in all.
 */
package com.core.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

    public static String toMd5(String text) {
        try {
            // Checked exceptions from getInstance and getBytes are rethrown unchecked, so callers
            // need no try block.
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toMd5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The file is read in 8 KB chunks, so it is never held in memory whole; the finally block
        // closes the stream even when a read throws.
        InputStream is = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
        } finally {
            is.close();
        }
        return hex(md.digest());
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff rather
            // than a sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
