package com.core.sdk.utils;

import java.io.File;

public class FileUtil {

    /** The file's text, or null when there is no such file. */
    public static String getTextByFilePath(String path) throws Exception {
        return new File(path).exists() ? IOUtil.getFileForText(path) : null;
    }

    public static void saveTextToFilePath(String path, String text) throws Exception {
        IOUtil.saveFileForText(path, text);
    }
}
