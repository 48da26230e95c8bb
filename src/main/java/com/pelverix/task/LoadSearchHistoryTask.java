/*
 * Keeps a most-recent-first search history as a JSON list in a conf file, capped at 50 entries.
 * The task itself only reads the file. The static addSearchHistory and clearSearchHistory change
 * or delete the same file directly, so they work without a task instance.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.PathUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LoadSearchHistoryTask extends BaseRoboAsyncTask
{

    @Override
    public Object call() throws Exception
    {
        return loadSearchHistory();
    }

    public LoadSearchHistoryTask(Context context)
    {
        super(context);
    }

    /**
     * Read or parse failures are logged and give an empty list. Gson returns null for a JSON
     * "null", so callers must still check for null, as addSearchHistory does.
     */
    private static List<String> readSearchHistory()
    {
        List<String> history = new ArrayList<String>();
        try
        {
            String json = FileUtil
                    .getTextByFilePath(PathUtil.getConfDir()
                            + "search_history_lst.data");
            if (StringUtil.isNotEmpty(json))
            {
                Gson gson = GsonUtil.getGson();
                Type type = new TypeToken<List<String>>()
                {
                }.getType();
                history = gson.fromJson(json, type);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return history;
    }

    protected List<String> loadSearchHistory() throws Exception
    {
        return readSearchHistory();
    }

    public static void addSearchHistory(String word)
    {
        List<String> history = readSearchHistory();
        if (history == null)
        {
            history = new ArrayList<String>();
        }
        // A repeated word is moved to the front instead of being added twice. For example, [b, a]
        // plus "a" becomes [a, b].
        if (history.contains(word))
        {
            history.remove(word);
        }
        // The oldest entry is removed before the insert so the size never exceeds 50.
        if (history.size() >= 50)
        {
            history.remove(history.size() - 1);
        }
        history.add(0, word);
        try
        {
            FileUtil.saveTextToFilePath(
                    PathUtil.getConfDir() + "search_history_lst.data",
                    GsonUtil.getGson().toJson(history));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void clearSearchHistory()
    {
        // After deletion the next read finds no file and returns an empty list.
        IOUtil.delete(PathUtil.getConfDir() + "search_history_lst.data");
    }
}
