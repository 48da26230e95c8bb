/*
 * Library category for the category list: id string, name, image link and book count. Only the id
 * and name are settable, so an entry such as the "-1" all-categories one can be built locally.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 书库分类; categoryID "-1" 为全部分类
 */
public class CategoryNew implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    private String categoryID;
    private String categoryName;
    private String imageUrl;
    /**
     * Stays 0 unless filled by reflection, since nothing in the class sets it.
     */
    private int bookCount;

    public String getCategoryID() { return categoryID; }

    public void setCategoryID(String categoryID) { this.categoryID = categoryID; }

    public String getCategoryName() { return categoryName; }

    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }

    public String getImageUrl() { return imageUrl; }

    public int getBookCount() { return bookCount; }
}
