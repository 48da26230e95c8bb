/*
 * Reads the hot_layout string from Umeng online params into a static field that getLayout()
 * returns.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟在线配置中的热门页版式 (键 hot_layout, JSON 的栏目列表); 为空时服务器用它自己的版式
 */
public class UmengHotLayoutConfigLoadTask extends BaseRoboAsyncTask<String> {

    private static volatile String layout = "";

    public UmengHotLayoutConfigLoadTask(Context context) {
        super(context);
    }

    public static String getLayout() {
        return layout;
    }

    @Override
    public String call() throws Exception {
        String json = MobclickAgent.getConfigParams(context, "hot_layout");
        // A missing value becomes "", so getLayout() never returns null.
        layout = json == null ? "" : json;
        return layout;
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
