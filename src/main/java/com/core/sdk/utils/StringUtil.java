package com.core.sdk.utils;

import java.net.URLDecoder;

public class StringUtil {

    /** True for null or blank text. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Lower case; "" for null. */
    public static String toLowerCase(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    /** URL-decoded (UTF-8) text; the text as it is when it does not decode, "" for null. */
    public static String decode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Last segment of a path or url, without query; null for null. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /** The text without blanks, tabs, CR and LF; "" for null. */
    public static String replaceTrim_R_N(String s) {
        return s == null ? "" : s.replaceAll("[\\s\\r\\n]", "");
    }
}
