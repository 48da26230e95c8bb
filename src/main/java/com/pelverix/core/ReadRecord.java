/*
 * Reading progress stored with ORMLite and serialisable. bookId is the primary key, so a record
 * saved for the same book replaces the earlier one. BaseReaderHelper.toReadRecord fills it from a
 * page position, and restoreReadRecord reads back the chapter and position.
 */
package com.pelverix.core;

import com.core.sdk.utils.DateUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 一本书的阅读进度, 每本书一行 (表 _book_read_record)
 */
@DatabaseTable(tableName = "_book_read_record")
public class ReadRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Shared by create and BaseReaderHelper, so every stored time has the same 19-character form.
     */
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    @DatabaseField(id = true)
    private String bookId;
    @DatabaseField
    private String userId;
    /**
     * Zero-based index into the chapter list as BaseReaderHelper builds it, after online entries
     * of type 1 are dropped.
     */
    @DatabaseField
    private int chapter;
    /**
     * Fraction from 0 to 1: the page number plus one, over the chapter's page count.
     */
    @DatabaseField
    private float perInChapter;
    /**
     * Whole-book percentage from 0 to 100; progress is written with the same value.
     */
    @DatabaseField
    private float totalPercent;
    /** yyyy-MM-dd HH:mm:ss */
    @DatabaseField
    private String lastReadTime;
    /** -1 = 来自服务器的进度 */
    @DatabaseField
    private int syncState;
    /**
     * Character offset, in the chapter's text, of the first line on the page. restoreReadRecord
     * finds the page from this offset, so the position survives a change of font size.
     */
    @DatabaseField
    private int position;
    @DatabaseField
    private float progress;
    /**
     * Index of the page's first laid-out line in the chapter, with indexOfShowable the character
     * within that line; both depend on the style in use when saved.
     */
    @DatabaseField
    private int showableIndex;
    @DatabaseField
    private int indexOfShowable;

    /** 新记录, 阅读时间为现在 */
    public static ReadRecord create(String bookId)
    {
        // Only bookId and lastReadTime are set here; the numbers stay 0 and userId null until set.
        ReadRecord r = new ReadRecord();
        r.bookId = bookId;
        r.lastReadTime = DateUtil.formatDate(System.currentTimeMillis(), TIME_PATTERN);
        return r;
    }

    public static ReadRecord createRecord(String bookId)
    {
        return create(bookId);
    }

    public String getBookId() { return bookId; }

    public void setBookId(String bookId) { this.bookId = bookId; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public int getChapter() { return chapter; }

    public void setChapter(int chapter) { this.chapter = chapter; }

    public float getPerInChapter() { return perInChapter; }

    public void setPerInChapter(float perInChapter) { this.perInChapter = perInChapter; }

    public float getTotalPercent() { return totalPercent; }

    public void setTotalPercent(float totalPercent) { this.totalPercent = totalPercent; }

    public String getLastReadTime() { return lastReadTime; }

    public void setLastReadTime(String lastReadTime) { this.lastReadTime = lastReadTime; }

    /** 同 getLastReadTime */
    public String getLastReadDate() { return lastReadTime; }

    /** 同 getLastReadTime */
    public String getReadTime() { return lastReadTime; }

    public void setSyncState(int syncState) { this.syncState = syncState; }

    public int getPosition() { return position; }

    public void setPosition(int position) { this.position = position; }

    public float getProgress() { return progress; }

    public void setProgress(float progress) { this.progress = progress; }

    public int getShowableIndex() { return showableIndex; }

    public void setShowableIndex(int showableIndex) { this.showableIndex = showableIndex; }

    public int getIndexOfShowable() { return indexOfShowable; }

    public void setIndexOfShowable(int indexOfShowable) { this.indexOfShowable = indexOfShowable; }
}
