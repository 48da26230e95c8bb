/*
 * Loads the book library's category list from the injected BookService for the stored sex type,
 * which is adjusted before the request is made.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.CategoryNew;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.List;

/**
 * 书库模块分类Task
 * 
 */
public class BookLibraryCategoryTask extends BaseRoboAsyncTask
{

	@Inject
	BookService bookService;

	@Override
	public Object call() throws Exception
	{
		return loadCategories();
	}

	public BookLibraryCategoryTask(Context context)
	{
		super(context);
	}

	protected List<CategoryNew> loadCategories() throws Exception
	{
		// For example, a stored 0 or 3 sends 2, while 1 is sent unchanged.
		int sType=ShareRefrenceUtil.getSexType();
		// 未设置或为3时按2加载
		sType=sType<=0 || sType==3?2:sType;
	
		return bookService.getCategories(sType);
	}
}
