/*
 * Returns the ids of a book's bought chapters as a map keyed and valued by id, read from a
 * comma-separated file under the book's online directory. With load_by_server and a saved user, it
 * first asks the book service for the ids and overwrites that file. The other request type
 * therefore reads whatever the last server load left there.
 */
package com.pelverix.task.online;

import android.content.Context;
import android.text.TextUtils;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.http.BookService;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 已购章节的ID (键和值都是ID): 从本地文件读; load_by_server 时先从服务器取 (需已登录) 并存入该文件
 */
public class GetChapterIdListForAlreadyBoughtTask extends BaseRoboAsyncTask<HashMap<String, String>> {

    @Inject
    BookService bookService;

    private final String bookId;
    private final Request_Type_For_Buyed_List type;

    public GetChapterIdListForAlreadyBoughtTask(Context context, String bookId, Request_Type_For_Buyed_List type) {
        super(context);
        this.bookId = bookId;
        this.type = type;
    }

    @Override
    public HashMap<String, String> call() throws Exception {
        String path = PathUtil.getBuyedListPath(bookId);
        User user = ShareRefrenceUtil.getUser();
        // With no saved user, a server load falls back to whatever file already exists.
        if (type == Request_Type_For_Buyed_List.load_by_server && user != null) {
            // The book directory is created first so the file can be written into it.
            IOUtil.mkDir(PathUtil.getOnlineBookDir(bookId));
            IOUtil.saveFileForText(path, TextUtils.join(",", bookService.getBoughtChapterIds(user.getUserID(), user.getLgaxy(), bookId)));
        }
        HashMap<String, String> ids = new HashMap<String, String>();
        // No file yields an empty map. Example: "12,15,,20" gives keys 12, 15 and 20; the empty
        // token is skipped, as is the single "" from an empty list.
        if (new File(path).isFile()) {
            for (String id : IOUtil.getFileForText(path).split(",")) {
                if (id.length() > 0) {
                    ids.put(id, id);
                }
            }
        }
        return ids;
    }
}
