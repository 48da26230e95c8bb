/*
 * Holds the ads of two placements as two lists; with no setters, the lists stay null unless
 * reflection fills them, as Gson does.
 */
package com.pelverix.model;

import java.util.List;

/**
 * 各广告位的广告: category 分类页, purchase 书城搜索页
 */
public class AdvertLocation
{
    private List<AdvertLocationItem> category;
    private List<AdvertLocationItem> purchase;

    public List<AdvertLocationItem> getCategory() { return category; }

    public List<AdvertLocationItem> getPurchase() { return purchase; }
}
