/*
 * Returns hot search keywords. It uses the serialized local cache when that is non-empty and
 * recent, and otherwise fetches from the injected BookService and rewrites the cache. If the fetch
 * returns nothing, a stale cache is still returned, and an error is thrown only when both the
 * cache and the fetch are empty.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class BookHotKeysLoadTask extends BaseRoboAsyncTask
{
	/**
	 * Injected; loadHotKeys needs it only when the cache cannot be used.
	 */
	@Inject
	BookService bookService;

	public BookHotKeysLoadTask(Context context)
	{
		super(context);
	}

	@Override
	public Object call() throws Exception
	{
		return loadHotKeys();
	}

	public ArrayList<String> loadHotKeys() throws Exception
	{
		String path = PathUtil.getHotkeysPath();
		ArrayList<String> hotKeys = null;
		File file = new File(path);
		// An unreadable cache file is only logged, leaving hotKeys null.
		if (file.exists() && file.length() > 0)
		{
			try (FileInputStream fis = new FileInputStream(file))
			{
				hotKeys = (ArrayList<String>) IOUtil.unSerialize(fis);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			long now = System.currentTimeMillis();
			long lastModified = file.lastModified();
			// 本地缓存4小时内有效
			int maxAge = 24 * 60 * 60 * 1000 / 6;
			// 24 hours divided by 6 gives 14,400,000 ms; the cache is returned only if it is
			// non-empty and was modified within that window.
			if (hotKeys != null && hotKeys.size() > 0 && now - lastModified < maxAge)
			{
				return hotKeys;
			}
		}
		Exception error = null;
		ArrayList<String> newHotKeys = null;
		try
		{
			newHotKeys = bookService.getHotKeys();
		}
		catch (Exception e)
		{
			error = e;
		}
		if (newHotKeys != null && newHotKeys.size() != 0)
		{
			try
			{
				IOUtil.serialize(newHotKeys, path);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			hotKeys = newHotKeys;
		}
		else if (hotKeys == null || hotKeys.size() <= 0)
		{
			// Throws the fetch error if one occurred, otherwise a generic failure.
			error = error == null ? new Exception("获取热门关键词失败") : error;
			throw error;
		}
		return hotKeys;
	}
}
