/*
 * Picks one random search hint from a hint text whose entries are separated by ":::". The text is
 * cached in the cache directory for four hours, judged by the file's modification time. A stale or
 * missing cache fetches new text from UserService, saves it, then picks from it. An empty response
 * throws.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;
import com.pelverix.util.PathUtil;

import java.io.File;

public class LoadSearchHinitTxtTask extends BaseRoboAsyncTask
{

    @Inject
    UserService userService;

    @Override
    public Object call() throws Exception
    {
        return loadSearchHint();
    }

    public LoadSearchHinitTxtTask(Context context)
    {
        super(context);
    }

    private static String getSearchHintPath()
    {
        return PathUtil.getCacheDir() + "search_hinit.data";
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    protected String loadSearchHint() throws Exception
    {
        String result = null;

        long now = System.currentTimeMillis();
        long lastModified = 0;
        String[] hints = null;
        File config = new File(getSearchHintPath());

        if (config.exists() && config.length() > 0)
        {
            String text = FileUtil.getTextByFilePath(config.getAbsolutePath());
            // For example, "a:::b:::c" gives three hints. The index is Math.random() * 3
            // truncated, which is always 0 to 2 because Math.random is below 1.
            hints = text.split(":::");
            if (hints.length > 0)
            {
                lastModified = config.lastModified();
                // 4 * 3600000 ms is four hours. Older files fall through to the network fetch.
                if (now - lastModified < 4 * 3600000)
                {
                    return StringUtil.replaceTrim_R_N(hints[(int) (Math.random() * hints.length)]).trim();
                }
            }
        }
        result = userService.getSearchHintText();
        if (StringUtil.isEmpty(result))
        {
            // Throwing makes the task fail rather than return an empty hint. A stale cache is not
            // used as a fallback.
            throw new Exception("搜索关键词获取为空");
        }
        hints = result.split(":::");
        try
        {
            // A failed save is ignored, and the hint is still returned from the fetched text.
            FileUtil.saveTextToFilePath(config.getAbsolutePath(), result);
        }
        catch (Exception e)
        {

        }
        result = hints[(int) (Math.random() * hints.length)];
        result = StringUtil.replaceTrim_R_N(result).trim();
        return result;
    }
}
