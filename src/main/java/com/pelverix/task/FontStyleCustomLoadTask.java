/*
 * Lists the fonts folder in the background. Each TrueType or OpenType file becomes a FontStyle
 * with its file name, display name and absolute path.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.FontStyle;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义字体: 字体目录中的 .ttf/.otf 文件
 */
public class FontStyleCustomLoadTask extends BaseRoboAsyncTask<List<FontStyle>>
{
    public FontStyleCustomLoadTask(Context context)
    {
        super(context);
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    @Override
    public List<FontStyle> call() throws Exception
    {
        List<FontStyle> list = new ArrayList<FontStyle>();
        File[] files = new File(PathUtil.fontsDir).listFiles();
        // A missing or unreadable folder gives null from listFiles, which becomes an empty list.
        for (File f : files == null ? new File[0] : files)
        {
            String name = f.getName();
            // The name is lower-cased only for the match, so upper-case extensions are accepted
            // too.
            if (f.isFile() && name.toLowerCase().matches(".+\\.(ttf|otf)"))
            {
                // The display name drops the extension: "Song.TTF" becomes "Song".
                list.add(new FontStyle(name, name.substring(0, name.lastIndexOf('.')), f.getAbsolutePath()));
            }
        }
        return list;
    }
}
