/*
 * File helpers over java.io and Commons IO: existence, suffix and size checks, directory creation,
 * deletes, copying, UTF-8 text, stream-to-file and Java serialization. The deletes and copyFile
 * never throw (a failed copy only returns false), while the text, stream and serialization methods
 * pass their exceptions to the caller.
 */
package com.core.sdk.utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class IOUtil {

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** The suffix with its dot (".apk"), or null when the name has none. */
    public static String getFileSuffix(String fileName) {
        // The last dot decides: "a.tar.gz" gives ".gz" and ".hidden" gives ".hidden".
        int i = fileName.lastIndexOf('.');
        return i < 0 ? null : fileName.substring(i);
    }

    public static String getFileSuffix(File file) {
        return getFileSuffix(file.getName());
    }

    public static long getFileSize(String path) {
        // 0 when the file does not exist.
        return new File(path).length();
    }

    public static void mkDir(String path) {
        // Creates any missing parents; the result is ignored, so a failure goes unnoticed.
        new File(path).mkdirs();
    }

    public static void delete(String path) {
        FileUtils.deleteQuietly(new File(path));
    }

    public static void deleteFile(File file) {
        FileUtils.deleteQuietly(file);
    }

    /** Renames the file to a free name before deleting it, so the old name can be reused at once. */
    public static void deleteFileByRename(String path) {
        File file = new File(path);
        // The current time in milliseconds makes the temporary name unlikely to clash.
        File renamed = new File(path + "_del_" + System.currentTimeMillis());
        // If the rename fails, the file is deleted under its old name.
        FileUtils.deleteQuietly(file.renameTo(renamed) ? renamed : file);
    }

    /** Copies srcPath to destPath (destination first); false when the copy fails. */
    public static boolean copyFile(String destPath, String srcPath) {
        try {
            // Replaces an existing destination file.
            FileUtils.copyFile(new File(srcPath), new File(destPath));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getFileForText(String path) throws Exception {
        return FileUtils.readFileToString(new File(path), "UTF-8");
    }

    public static void saveFileForText(String path, String text) throws Exception {
        // Replaces any existing content.
        FileUtils.writeStringToFile(new File(path), text, "UTF-8");
    }

    public static void saveFileForInputStream(String path, InputStream is) throws Exception {
        FileUtils.copyInputStreamToFile(is, new File(path));
    }

    public static void serialize(Serializable obj, String path) throws Exception {
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
        try {
            oos.writeObject(obj);
        } finally {
            // Closed in finally so the file is released even when writing fails.
            oos.close();
        }
    }

    public static Object unSerialize(InputStream is) throws Exception {
        ObjectInputStream ois = new ObjectInputStream(is);
        try {
            return ois.readObject();
        } finally {
            // Closing also closes the caller's stream.
            ois.close();
        }
    }
}
