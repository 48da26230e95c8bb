/*
 * Moves the app folder by copying it and then deleting the old one. It then saves the new base
 * path and rebuilds the paths and directories from it.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * 换存储位置: 旧位置的书籍目录移到新位置, 记下新位置, 各目录随之改变; 结果为 Boolean
 */
public class ChangeAppRootDirTask extends BaseRoboAsyncTask<Object>
{
    private final String oldPath;
    private final String newPath;

    public ChangeAppRootDirTask(Context context, String oldPath, String newPath)
    {
        super(context);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public Object call() throws Exception
    {
        File from = new File(oldPath, PathUtil.getAppDirName());
        File to = new File(newPath, PathUtil.getAppDirName());
        // When there is no app folder at the old place, nothing is copied, but the new path is
        // still saved and its directories are still created.
        if (from.isDirectory())
        {
            FileUtils.copyDirectory(from, to);
            // Deletion only follows a finished copy, so a failed copy throws before anything is
            // removed.
            FileUtils.deleteDirectory(from);
        }
        ShareRefrenceUtil.saveBasePath(newPath);
        PathUtil.initBasePath(getContext());
        PathUtil.createDirs();
        return true;
    }
}
