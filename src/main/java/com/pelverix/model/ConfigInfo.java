/*
 * Download settings kept as raw strings: backup hosts, domain and retry info. No parsing happens
 * here, so the ';' and ':' formats are kept exactly as given.
 */
package com.pelverix.model;

/**
 * 下载配置: 备用下载主机 ("host" 或 "host:权重", 用 ";" 分隔), 域名, 重试信息 ("a:b:每个主机的重试次数")
 */
public class ConfigInfo
{
    private String downloadurlprefix;
    private String domain;
    private String downloadingInfo;

    /**
     * The no-argument form leaves all three strings null.
     */
    public ConfigInfo()
    {
    }

    public ConfigInfo(String downloadurlprefix, String domain, String downloadingInfo)
    {
        this.downloadurlprefix = downloadurlprefix;
        this.domain = domain;
        this.downloadingInfo = downloadingInfo;
    }

    public String getDownloadurlprefix() { return downloadurlprefix; }

    public String getDomain() { return domain; }

    public String getDownloadingInfo() { return downloadingInfo; }
}
