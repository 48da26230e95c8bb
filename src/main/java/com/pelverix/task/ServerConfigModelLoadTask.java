/*
 * Fetches the server configuration over HTTP, writes the current switch state, and stores the
 * fetched config through ShareRefrenceUtil. The task returns no result and shows no progress.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.util.MyUtil;
import com.pelverix.util.ShareRefrenceUtil;

public class ServerConfigModelLoadTask extends BaseRoboAsyncTask<Object>
{
	@Inject
	BookService bookService;

	public ServerConfigModelLoadTask(Context context)
	{
		super(context);
	}

	@Override
	public Object call() throws Exception
	{
		return syncServerConfig();
	}
	public Void syncServerConfig() throws Exception{
		final ServerConfigModel serverConfigModel=bookService.getServerConfig();
		// This is written after the fetch even when the fetch returns null, but it is skipped if
		// the fetch throws.
		ShareRefrenceUtil.setSwitchState(Boolean.valueOf(MyUtil.getSwitchState()));
		// A null response leaves the previously stored config in place.
		if(serverConfigModel!=null)ShareRefrenceUtil.saveServerConfig(serverConfigModel);
		return null;
	}

	@Override
	protected boolean isShowProgress()
	{
		return false;
	}
}
