/*
 * Reports to the server that the stored user wants to install one app. call() sends the stored
 * user's id and the item's app_id, and returns the server's status object unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;
import com.pelverix.model.InstallAppItem;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * 安装应用任务: 告诉服务器登录用户要下载这个应用; 结果为状态 ("1" 可以下载, "-2" 投放份数已用完)
 */
public class SendUserDownloadAppForServerTask extends BaseRoboAsyncTask<Object> {

    @Inject
    UserService userService;

    private final InstallAppItem installAppItem;

    public SendUserDownloadAppForServerTask(Context context, InstallAppItem installAppItem) {
        super(context);
        this.installAppItem = installAppItem;
    }

    @Override
    public Object call() throws Exception {
        return userService.sendDownloadApp(ShareRefrenceUtil.getUser().getUserID(), installAppItem.getApp_id());
    }

    /**
     * Lets the result handler know which item the returned status belongs to.
     */
    public InstallAppItem getInstallAppItem() {
        return installAppItem;
    }
}
