/*
 * Category id and name for an adapter grid, with a factory for blank filler cells.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 书籍分类
 */
public class Category implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public Category()
    {
    }

    public Category(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /** 网格中补位用的空分类 */
    public static Category getEmptyCategory()
    {
        Category c = new Category();
        // A filler is marked by id -1 and an empty name, and each call returns a new instance.
        c.id = -1;
        c.name = "";
        return c;
    }

    public int getId() { return id; }

    public String getName() { return name; }
}
