/*
 * One row per user in _progress_sync_date holding the time of that user's last reading-progress
 * sync as formatted text.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户上次同步阅读进度的时间 (yyyy-MM-dd HH:mm:ss)
 */
@DatabaseTable(tableName = "_progress_sync_date")
public class ProgressSyncDate
{
    /** 从未同步 */
    public static final String NEVER = "1970-01-01 00:00:00";

    @DatabaseField(id = true)
    private String userId;
    /**
     * New rows start at NEVER. The fixed-width format orders correctly as plain strings, so NEVER
     * sorts before any real sync time.
     */
    @DatabaseField
    private String lastUpdateDate = NEVER;

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getLastUpdateDate() { return lastUpdateDate; }

    public void setLastUpdateDate(String lastUpdateDate) { this.lastUpdateDate = lastUpdateDate; }
}
