/*
 * Extracts each entry of a zip archive into a destination folder, creating folders as needed, and
 * stops with an exception at the first entry whose resolved path lies outside that folder.
 */
package com.pelverix.util.old;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压zip文件
 */
public class UnZipFile {

    public static void unZip(String zipPath, String destDir) throws Exception {
        File dest = new File(destDir).getCanonicalFile();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(dest, entry.getName()).getCanonicalFile();
                // Canonical paths resolve "..", so an entry such as "../x" lands outside dest and
                // throws; entries extracted before it stay on disk. Appending the separator also
                // rejects a sibling folder such as "dest2", and an entry that resolves to dest
                // itself.
                if (!target.getPath().startsWith(dest.getPath() + File.separator)) {
                    throw new Exception("非法的压缩文件路径:" + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(target);
                } else {
                    FileUtils.forceMkdirParent(target);
                    FileUtils.copyToFile(in, target);
                }
            }
        } finally {
            in.close();
        }
    }
}
