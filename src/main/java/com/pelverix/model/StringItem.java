/*
 * Wraps one immutable string so it can sit in an adapter list as a row.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 列表中的一行文字 (关键词、分组标题)
 */
public class StringItem implements AdapterEntity
{
    private final String str;

    public StringItem(String str)
    {
        this.str = str;
    }

    public String getStr() { return str; }
}
