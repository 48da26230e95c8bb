/*
 * Walks the tree under the root path depth first and collects each importable file. Each find is
 * also posted to the handler at once, so the screen can list files while the scan runs. The full
 * list is the result.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;

import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.base.BaseRoboAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描本机可导入的书 (跳过隐藏目录与 AIReader 目录); 每找到一本, 把路径发给 handler (what 52394)
 */
public class FileBrowserTask extends BaseRoboAsyncTask<List<File>>
{
    /**
     * The root is depth 0, so folders down to eight levels below it are read and deeper ones are
     * skipped.
     */
    private static final int MAX_DEPTH = 8;

    private final Handler scanHandler;
    private final String rootPath;

    public FileBrowserTask(Context context, Handler scanHandler, String rootPath)
    {
        super(context);
        this.scanHandler = scanHandler;
        this.rootPath = rootPath;
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    @Override
    public List<File> call() throws Exception
    {
        List<File> found = new ArrayList<File>();
        scan(new File(rootPath), 0, found);
        return found;
    }

    private void scan(File dir, int depth, List<File> found)
    {
        File[] files = dir.listFiles();
        // listFiles gives null for unreadable paths or non-folders, and that branch then ends
        // quietly.
        if (files == null || depth > MAX_DEPTH)
        {
            return;
        }
        for (File f : files)
        {
            if (f.isDirectory())
            {
                // For the AIReader check the name is trimmed and compared without regard to case.
                if (!f.getName().startsWith(".") && !f.getName().trim().equalsIgnoreCase("AIReader"))
                {
                    scan(f, depth + 1, found);
                }
            }
            else if (FileBrowserActivity.isImportableFile(f))
            {
                found.add(f);
                // The message is posted from the worker thread, so the handler sees finds in scan
                // order before the task finishes.
                scanHandler.obtainMessage(52394, f.getAbsolutePath()).sendToTarget();
            }
        }
    }
}
