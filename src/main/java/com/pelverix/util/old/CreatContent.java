package com.pelverix.util.old;

import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * 生成阅读用的txt文件
 */
public class CreatContent {

    /** Puts the downloaded text where the reader opens it (PathUtil.getTxtBookPath) and returns that path. */
    public static String createContent(String bookPath, Book book) throws Exception {
        String contentPath = PathUtil.getTxtBookPath(book);
        if (!new File(contentPath).equals(new File(bookPath))) {
            FileUtils.copyFile(new File(bookPath), new File(contentPath));
        }
        return contentPath;
    }
}
