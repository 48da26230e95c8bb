/*
 * Single-row ORMLite table holding the latest version string the server reports.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 服务器上的最新版本信息 (表 _clound_info, 一行)
 */
@DatabaseTable(tableName = "_clound_info")
public class CloundInfo
{
    /**
     * Every instance carries key 1, so the table holds at most one row.
     */
    @DatabaseField(id = true)
    private int id = 1;
    /** 如 "5.02" */
    @DatabaseField
    private String currentVer;

    public String getCurrentVer() { return currentVer; }
}
