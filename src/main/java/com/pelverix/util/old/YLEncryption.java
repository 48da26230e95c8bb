package com.pelverix.util.old;

import android.util.Base64;

import com.core.sdk.utils.StringUtil;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.nio.charset.Charset;

/**
 * The app's own encoding of book keys before they are stored (bookKey2, bk3): the UTF-8 bytes
 * XOR-ed with MASK, in Base64.
 */
public class YLEncryption {

    private static final byte[] MASK = "AIReader".getBytes(Charset.forName("UTF-8"));

    public static String encrypt(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= MASK[i % MASK.length];
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** Where the downloaded (still encrypted) book file is kept. */
    public static String getBookPath(Book book) {
        return PathUtil.getDefaultBookDir() + StringUtil.getFileName(book.getBookURL());
    }
}
