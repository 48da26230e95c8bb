/*
 * Supplies the rank list, preferring a cached JSON file in the conf directory and falling back to
 * BookService. A cached list younger than four hours, judged by the file's modification time, is
 * returned without a network call. Otherwise the network is tried, and a non-empty result
 * overwrites the file. When the network fails or returns nothing, the stale cached list is
 * returned, which is null if no cache could be read.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Rank;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.List;

public class GetRankListTask extends BaseRoboAsyncTask
{
    @Inject
    BookService bookService;

    @Override
    public Object call() throws Exception
    {
        return loadRankList();
    }

    public GetRankListTask(Context context)
    {
        super(context);
    }

    protected List<Rank> loadRankList() throws Exception
    {
        String confPath = PathUtil.getConfDir() + "cfg_rank.data";
        File configFile = new File(confPath);
        String json = null;
        if (configFile.exists() && configFile.length() > 0)
        {
            try
            {
                json = FileUtil.getTextByFilePath(configFile.getAbsolutePath());
            }
            catch (Exception e)
            {
                // An unreadable file is deleted so the next run does not hit the same failure.
                IOUtil.deleteFile(configFile);
            }
        }
        List<Rank> ranks = null;
        if (json != null && json.trim().length() > 0)
        {
            try
            {
                ranks = GsonUtil.getGson().fromJson(json,
                        new TypeToken<List<Rank>>()
                        {
                        }.getType());
                if (ranks != null && ranks.size() > 0)
                {
                    long now = System.currentTimeMillis();
                    long lastModified = configFile.lastModified();
                    // 4 * 3600000 ms is four hours. For example, a file written three hours ago is
                    // returned as is, while one written five hours ago leads to a network fetch.
                    // An empty parsed list skips this check and also goes to the network.
                    if (now - lastModified < 4 * 3600000)
                    {
                        return ranks;
                    }
                }
            }
            catch (Exception e)
            {
                // A parse failure deletes the file and leaves ranks null, so a failed fetch below
                // returns null.
                IOUtil.deleteFile(configFile);
            }
        }
        List<Rank> result = null;
        try
        {
            result = bookService.getRankList();
        }
        catch (Exception ex)
        {
            // Network errors are only logged so that the cached fallback below can still be
            // returned.
            ex.printStackTrace();
        }
        // 网络获取失败时返回本地缓存
        if (result == null || result.size() == 0)
        {
            return ranks;
        }
        Gson gson = GsonUtil.getGson();
        String resultJson = gson.toJson(result);
        // Writing the file resets its modification time, which starts a new four-hour window.
        IOUtil.saveFileForText(confPath, resultJson);
        return result;
    }
}
