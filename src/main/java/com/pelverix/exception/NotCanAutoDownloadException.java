/*
 * Unchecked exception that carries a numeric code, a chapter and its index. When no message is
 * set, it builds one from them.
 */
package com.pelverix.exception;

import com.core.sdk.utils.StringUtil;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

public class NotCanAutoDownloadException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private int code = DownloadOnLineFreeBookTask.DEFAULT_CODE;

	private OnLineChapterInfo chapter = null;

	private int index = -1;

	public NotCanAutoDownloadException(int code, OnLineChapterInfo chapter,
			int index)
	{
		super();
		this.code = code;
		this.chapter = chapter;
		this.index = index;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}

	public OnLineChapterInfo getChapter()
	{
		return chapter;
	}

	public void setChapter(OnLineChapterInfo chapter)
	{
		this.chapter = chapter;
	}

	public static long getSerialVersionUID()
	{
		return serialVersionUID;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * The only constructor passes no message, so the text is composed here. Code 3, index 5 and a
	 * chapter named X costing 10 give "...code=3,index=5,title=X,price=10". A null chapter gives
	 * an empty title and a price of 0.
	 */
	@Override
	public String getMessage()
	{
		String msg = super.getMessage();
		if (StringUtil.isEmpty(msg))
		{
			String title = "";
			int price = 0;
			if (chapter != null)
			{
				title = chapter.getName();
				price = chapter.getCoin();
			}
			msg = "不能自动购买,code=" + code + ",index=" + index + ",title="
					+ title + ",price=" + price;
		}
		return msg;
	}

}
