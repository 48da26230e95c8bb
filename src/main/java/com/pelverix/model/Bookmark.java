/*
 * Maps one bookmark row of the _bookmark table through ORMLite, locating a spot by chapter, line
 * and character index plus the text found there. The full constructor creates a new bookmark with
 * a random UUID key and the current time; the empty one lets ORMLite fill rows it loads. After
 * creation only opState can change, and it is used to flag deletion.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

/**
 * 书签 (表 _bookmark); 位置为章节序号 + 行序号(showableIndex) + 行内字序号(indexOfShowable)
 */
@DatabaseTable(tableName = "_bookmark")
public class Bookmark implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Primary key taken from a random UUID, so two bookmarks at the same position are still
     * separate rows.
     */
    @DatabaseField(id = true)
    private String uuid;
    @DatabaseField
    private String bookId;
    @DatabaseField
    private int chapterIndex;
    @DatabaseField
    private String chapterTitle;
    @DatabaseField
    private int showableIndex;
    @DatabaseField
    private int indexOfShowable;
    /** 书签处的文字 */
    @DatabaseField
    private String descStr;
    /** 2 = 已删除 */
    @DatabaseField
    private int opState;
    @DatabaseField
    private long lastModifyTime;

    /**
     * ORMLite needs this no-argument constructor to create instances when reading rows.
     */
    public Bookmark()
    {
    }

    public Bookmark(String bookId, int chapterIndex, String chapterTitle, int showableIndex, int indexOfShowable, String descStr)
    {
        this.uuid = UUID.randomUUID().toString();
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterTitle = chapterTitle;
        this.showableIndex = showableIndex;
        this.indexOfShowable = indexOfShowable;
        this.descStr = descStr;
        // Creation time in epoch milliseconds; setOpState does not touch it, so marking a bookmark
        // deleted keeps the original time.
        this.lastModifyTime = System.currentTimeMillis();
    }

    public String getUuid() { return uuid; }

    public String getBookId() { return bookId; }

    public int getChapterIndex() { return chapterIndex; }

    public String getChapterTitle() { return chapterTitle; }

    public int getShowableIndex() { return showableIndex; }

    public int getIndexOfShowable() { return indexOfShowable; }

    public String getDescStr() { return descStr; }

    public int getOpState() { return opState; }

    public void setOpState(int opState) { this.opState = opState; }

    public long getLastModifyTime() { return lastModifyTime; }
}
