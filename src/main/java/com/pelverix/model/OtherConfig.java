/*
 * Single-row ORMLite table storing one free-form config text; the public ID constant gives callers
 * the key of that row.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 其它配置, 一行文本 (表 _other_config)
 */
@DatabaseTable(tableName = "_other_config")
public class OtherConfig
{
    public static final int ID = 1;

    /**
     * Every new instance gets key ID, so saving one always targets the same row.
     */
    @DatabaseField(id = true)
    private int id = ID;
    @DatabaseField
    private String configText;

    public String getConfigText() { return configText; }

    public void setConfigText(String configText) { this.configText = configText; }
}
