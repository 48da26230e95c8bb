/*
 * A suggested web address in search suggestions, with a display name and URL; read-only.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 搜索联想中的网址
 */
public class LenovoAddressItem implements AdapterEntity
{
    private String name;
    private String url;

    public String getName() { return name; }

    public String getUrl() { return url; }
}
