/*
 * Reads the all_config JSON from Umeng online params and keeps it in a static field that any code
 * can read through getConfig(). A run replaces the kept config only when the JSON is non-empty and
 * parses to a non-null object. Otherwise it keeps and returns the previous config, which starts
 * out with all defaults.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseRoboAsyncTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟在线配置中的综合配置 (键 all_config, JSON); 没有时各项取默认值. 取到后留用, getConfig() 不为 null
 */
public class UmengAllConfigLoadTask extends BaseRoboAsyncTask<UmengAllConfigLoadTask.AllConfig>
{
    /**
     * Filled by Gson from the JSON, so field names must match its keys; absent keys leave null or
     * 0.
     */
    public static class AllConfig
    {
        /** CDN 下载主机前缀, 空时为 d1 */
        private String cdnPre;
        /** 1 = 书籍从 CDN 下载 */
        private int cdnOpened;
        /** 批量下载默认页: 0 = 10章, 1 = 40章, 2 = 100章 */
        private int batchBuyTabIndex;
        /** 1 = 任务中心显示安装应用任务 */
        private int showInstallTask;

        public String getCdnPre() { return cdnPre; }

        public int getCdnOpened() { return cdnOpened; }

        public int getBatchBuyTabIndex() { return batchBuyTabIndex; }

        public int getShowInstallTask() { return showInstallTask; }
    }

    /**
     * Marked volatile so that a config set by call() is seen by readers on other threads.
     */
    private static volatile AllConfig config = new AllConfig();

    public UmengAllConfigLoadTask(Context context)
    {
        super(context);
    }

    public static AllConfig getConfig()
    {
        return config;
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    @Override
    public AllConfig call() throws Exception
    {
        String json = MobclickAgent.getConfigParams(getContext(), "all_config");
        if (StringUtil.isNotEmpty(json))
        {
            AllConfig c = GsonUtil.getGson().fromJson(json, AllConfig.class);
            if (c != null)
            {
                config = c;
            }
        }
        return config;
    }
}
