/*
 * Lazily loads the download config once per process through a synchronized static getter, so
 * concurrent first callers make only one request.
 */
package com.pelverix.task;

import com.core.sdk.core.LogUtil;
import com.pelverix.http.BookService;
import com.pelverix.http.HttpService;
import com.pelverix.model.ConfigInfo;
import com.squareup.okhttp.HttpUrl;

/**
 * 下载配置 (失败时重试的主机与次数): 第一次用到时从服务器取, 之后留用; 取不到时只用服务器本机重试2次
 */
public class ConfigInfoLoadTask
{
    private static ConfigInfo configInfo;

    public static synchronized ConfigInfo getConfigInfo()
    {
        if (configInfo == null)
        {
            try
            {
                configInfo = new BookService().getDownloadConfig();
            } catch (Exception e)
            {
                LogUtil.e("ConfigInfoLoadTask", "load download config failed", e);
            }
            if (configInfo == null || configInfo.getDownloadurlprefix() == null)
            {
                // The fallback uses the host of the API base URL. It is kept like a loaded config,
                // so a failed load is not retried later in the process.
                configInfo = new ConfigInfo(HttpUrl.parse(HttpService.getBaseUrl()).host(), "", "0:0:2");
            }
        }
        return configInfo;
    }
}
