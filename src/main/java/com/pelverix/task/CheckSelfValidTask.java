/*
 * Compares the running package's name, the installed version code and the version name against
 * values compiled into the build; any mismatch gives false.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pelverix.BuildConfig;
import com.pelverix.base.BaseRoboAsyncTask;

/**
 * 校验应用自身: 运行中的包名须是本应用的 (BuildConfig.APPLICATION_ID), 包管理器报告的版本须与构建一致
 */
public class CheckSelfValidTask extends BaseRoboAsyncTask<Boolean> {

    public CheckSelfValidTask(Context context) {
        super(context);
    }

    @Override
    public Boolean call() throws Exception {
        String packageName = context.getPackageName();
        if (!BuildConfig.APPLICATION_ID.equals(packageName)) {
            // Returned before the package manager lookup, so that lookup always concerns this
            // app's own package name.
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        return info.versionCode == BuildConfig.VERSION_CODE && BuildConfig.VERSION_NAME.equals(info.versionName);
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
