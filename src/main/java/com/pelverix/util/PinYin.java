package com.pelverix.util;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母. GB2312 一级汉字按拼音排序, 按各字母的起始区位码查表.
 */
public class PinYin {

    private static final int[] STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
            0xD4D1, 0xD7FA};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /** The initial of the first character: the character itself when it is not a GB2312 level-1 hanzi. */
    public static String toPinYin(String text) {
        String first = text.substring(0, 1);
        byte[] bytes = first.getBytes(Charset.forName("GB2312"));
        if (bytes.length < 2) {
            return first;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        for (int i = 0; i < LETTERS.length(); i++) {
            if (code >= STARTS[i] && code < STARTS[i + 1]) {
                return String.valueOf(LETTERS.charAt(i));
            }
        }
        return "#";
    }
}
