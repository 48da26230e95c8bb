/*
 * Fetches the install-app list from UserService on the background task without showing a progress
 * indicator. Nothing is cached, and service exceptions propagate out of call.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;
import com.pelverix.model.InstallAppItem;

import java.util.List;

public class LoadInstallAppInfoTask extends BaseRoboAsyncTask
{

    @Inject
    UserService userService;

    @Override
    public Object call() throws Exception
    {
        return loadInstallApps();
    }

    public LoadInstallAppInfoTask(Context context) {
        super(context);
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    protected List<InstallAppItem> loadInstallApps() throws Exception
    {
        return userService.getInstallAppList();
    }


}
