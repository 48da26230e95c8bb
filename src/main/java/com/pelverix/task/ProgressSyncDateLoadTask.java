/*
 * Reads the logged-in user's progress sync date from ProgressSyncDateDao and returns it. It also
 * keeps the date string so the getters can read it after the task has run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.ProgressSyncDateDao;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * 登录用户上次同步阅读进度的时间 ("yyyy-MM-dd HH:mm:ss", 从未同步为 ProgressSyncDate.NEVER)
 */
public class ProgressSyncDateLoadTask extends BaseRoboAsyncTask<ProgressSyncDate> {

    @Inject
    ProgressSyncDateDao syncDateDao;

    /**
     * Stays NEVER until call() has finished; getLastSyncDate and getSyncDateStr both return this
     * field.
     */
    private String lastSyncDate = ProgressSyncDate.NEVER;

    public ProgressSyncDateLoadTask(Context context) {
        super(context);
    }

    @Override
    public ProgressSyncDate call() throws Exception {
        User user = ShareRefrenceUtil.getUser();
        // With no stored user, the DAO is queried with an empty user id.
        ProgressSyncDate date = syncDateDao.getSyncDate(user == null ? "" : user.getUserID());
        lastSyncDate = date.getLastUpdateDate();
        return date;
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }

    public String getLastSyncDate() {
        return lastSyncDate;
    }

    public String getSyncDateStr() {
        return lastSyncDate;
    }
}
