/*
 * Represents one bookshelf group, stored by ORMLite as a row of _book_group, with only groupId and
 * groupName persisted; bookCount is memory-only.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 书架分组; groupId 0 为"我的书架", -1 为全部
 */
@DatabaseTable(tableName = "_book_group")
public class BookGroup implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private int groupId;
    @DatabaseField
    private String groupName;
    /** 组内书籍数, 加载分组时填入 */
    private int bookCount;

    /**
     * The no-argument constructor lets ORMLite create groups from table rows.
     */
    public BookGroup()
    {
    }

    public BookGroup(int groupId, String groupName)
    {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    /**
     * Builds a new BookGroup with the same ID, name and book count, so changing the copy's count
     * leaves this one unchanged.
     */
    public BookGroup cloneSlef()
    {
        BookGroup g = new BookGroup(groupId, groupName);
        g.bookCount = bookCount;
        return g;
    }

    public int getGroupId() { return groupId; }

    public String getGroupName() { return groupName; }

    public int getBookCount() { return bookCount; }

    public void setBookCount(int bookCount) { this.bookCount = bookCount; }
}
