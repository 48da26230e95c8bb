/*
 * Holds a parsed online config: its last update time, version id and one item per channel, with a
 * lookup by channel id.
 */
package com.pelverix.model;

import java.util.List;

/**
 * 友盟在线配置 cfg_usercenter_<版本号>: 每个渠道一项
 */
public class UmengOnLineConfig
{
    private long lastUpdateTime;
    private String versionId;
    private List<UmengOnLineConfigItem> items;

    public long getLastUpdateTime() { return lastUpdateTime; }

    public String getVersionId() { return versionId; }

    public UmengOnLineConfigItem getItemByChannelId(String channelId)
    {
        if (items != null)
        {
            for (UmengOnLineConfigItem item : items)
            {
                // Matches ignoring case and skips items that have no channel id; the first match
                // wins. A null list, a null channelId or no match all give null.
                if (item.getChannelId() != null && item.getChannelId().equalsIgnoreCase(channelId))
                {
                    return item;
                }
            }
        }
        return null;
    }
}
