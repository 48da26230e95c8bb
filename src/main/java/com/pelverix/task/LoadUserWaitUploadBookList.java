/*
 * Finds locally imported books whose files the server does not yet have for the signed-in account.
 * Each book's file is hashed with MD5, and the list of hashes is sent to BookSeriesService. Books
 * whose hash maps to a non-empty server id are dropped, and the rest are returned in the DAO's
 * order. AccountAuthenticatedTask supplies the account.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookDao;
import com.pelverix.http.BookSeriesService;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadUserWaitUploadBookList extends AccountAuthenticatedTask {

    @Inject
    BookDao bookDao;

    @Inject
    BookSeriesService bookSeriesService;

    public LoadUserWaitUploadBookList(Context context) {
        super(context);
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return loadWaitUploadBooks(account);
    }

    protected List<Book> loadWaitUploadBooks(Account account) throws Exception {
        List<Book> localBooks = bookDao.getLocalImportedBooks();
        LinkedHashMap<String, Book> localFileBooks = new LinkedHashMap<String, Book>();
        for (Book book : localBooks) {
            File file = null;
            // The converted book path is preferred, with the temporary import file as a fallback.
            // A book with neither file is skipped and never returned.
            String targetPath = PathUtil.getPdfV2BookPath(book);
            if (IOUtil.fileExist(targetPath)) {
                file = new File(targetPath);
            } else {
                if (IOUtil.fileExist(book.getTmpImportFilePath())) {
                    file = new File(book.getTmpImportFilePath());
                }
            }
            if (file != null) {
                // Keyed by file hash, so two books with identical content share one key and the
                // later book replaces the earlier. The LinkedHashMap keeps the first insertion
                // position.
                localFileBooks.put(MD5Util.toMd5(file), book);
            }
        }
        Gson gson = GsonUtil.getGson();
        List<String> checkMD5List = new ArrayList<String>();
        checkMD5List.addAll(localFileBooks.keySet());
        String checkMD5ListStr = gson.toJson(checkMD5List);
        Map<String, String> serverIds = bookSeriesService.checkBookMd5s(checkMD5ListStr, account.name);
        // Hashes missing from the response, or mapped to an empty id, stay in the map and so are
        // returned as pending uploads.
        for (String md5 : serverIds.keySet()) {
            String oid = serverIds.get(md5);
            if (StringUtil.isNotEmpty(oid)) {
                localFileBooks.remove(md5);
            }
        }
        return new ArrayList<Book>(localFileBooks.values());
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        // The login check level reported to AccountAuthenticatedTask is NORMAL.
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
