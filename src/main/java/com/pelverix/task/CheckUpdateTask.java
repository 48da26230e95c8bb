/*
 * Sends the installed version code to the book service and returns its map of update fields.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.http.HttpService;
import com.pelverix.service.SettingService;

import java.util.HashMap;

/**
 * 向服务器检查新版本: 有更新时含 "CurrentVerDesc" (说明) 与 "CurrentVerURL" (安装包地址), 否则为空
 */
public class CheckUpdateTask extends BaseRoboAsyncTask<HashMap<String, String>> {

    @Inject
    BookService bookService;

    public CheckUpdateTask(Context context) {
        super(context);
    }

    @Override
    public HashMap<String, String> call() throws Exception {
        HashMap<String, String> update = bookService.checkUpdate(SettingService.getVersionCode(context));
        // A relative package path from the server is turned into a full URL here, so callers can
        // download it directly. The map from the service must not be null.
        if (update.containsKey("CurrentVerURL")) {
            update.put("CurrentVerURL", HttpService.toFullUrl(update.get("CurrentVerURL")));
        }
        return update;
    }
}
