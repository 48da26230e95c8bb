package com.pelverix.util.old;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;

/**
 * 由网址得到文件名, 书籍的key
 */
public class Utilities {

    /** A file-name-safe key for any text (its MD5). */
    public static String toFileKey(String text) {
        return MD5Util.toMd5(text);
    }

    public static String createFileNameFromUrl(String url) {
        return toFileKey(url);
    }

    /** The url's last segment, null when the url ends with "/". */
    public static String getFileNameFromUrl(String url) {
        return PathUtil.getFileNameFromUrl(url);
    }

    /** The url's file name without query and extension, e.g. ".../a.txt?x=1" gives "a". */
    public static String getBaseNameFromUrl(String url) {
        String name = StringUtil.getFileName(url);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The same url always gives the same name; the url's extension is kept. */
    public static String getCacheFileName(String url) {
        String suffix = IOUtil.getFileSuffix(StringUtil.getFileName(url));
        return toFileKey(url) + (suffix == null ? "" : suffix);
    }

    /** The stored key of a downloaded book (saved with its info in the .kinfo2 file), or null. */
    public static String getBookKey(String bookUrl) {
        String path = PathUtil.getKinfoPath(bookUrl);
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            Book book = GsonUtil.getGson().fromJson(FileUtil.getTextByFilePath(path), Book.class);
            return book == null ? null : book.getBookKey2();
        } catch (Exception e) {
            return null;
        }
    }
}
