/*
 * Loads the stored OtherConfig through the injected OtherConfigDao and hands it back as the task
 * result when the task runs.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.OtherConfigDao;
import com.pelverix.model.OtherConfig;

public class OtherConfigLoadTask extends BaseRoboAsyncTask<Object>
{

	@Inject
	OtherConfigDao otherConfigDao;

	private String configText = "";

	public OtherConfigLoadTask(Context context)
	{
		super(context);
	}

	@Override
	public Object call() throws Exception
	{
		return loadConfig();
	}

	/**
	 * call delegates here, so whatever the DAO returns is passed through unchanged as the task
	 * result.
	 */
	protected OtherConfig loadConfig() throws Exception
	{
		return otherConfigDao.getOtherConfig();
	}

	public String getConfigText()
	{
		return configText;
	}

}
