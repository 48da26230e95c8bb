/*
 * ORMLite row for one book's cloud reading progress, keyed by sid, plus the book details needed to
 * list it or reopen it. The five-argument constructor sets only the book id, the position and the
 * read time. Since sid is the table id and that constructor leaves it null, the caller sets sid
 * and userId before the row is stored.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一本书的云端阅读进度 (表 _update_progress_param); sid = bookid + userId
 */
@DatabaseTable(tableName = "_update_progress_param")
public class UpdateProgressParam
{
    /**
     * Primary key; per the class comment it joins bookid and userId, so one book read by two users
     * gives two rows.
     */
    @DatabaseField(id = true)
    private String sid;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String bookid;
    /**
     * Position is kept at two levels: chapter plus perInChapter, and totalPercent for the whole
     * book. None of these is range-checked here.
     */
    @DatabaseField
    private int chapter;
    @DatabaseField
    private float perInChapter;
    @DatabaseField
    private float totalPercent;
    /** yyyy-MM-dd HH:mm:ss */
    @DatabaseField
    private String lastReadDate;
    @DatabaseField
    private String bookTitle;
    @DatabaseField
    private String bookAuthor;
    @DatabaseField
    private String bookCoverURL;
    @DatabaseField
    private String ebookURL;
    @DatabaseField
    private long bookSize;
    @DatabaseField
    private int bookScore;

    /**
     * ORMLite builds the rows it reads through this no-argument constructor.
     */
    public UpdateProgressParam()
    {
    }

    /**
     * Title, author, cover, file address, size and score stay unset and need their setters.
     */
    public UpdateProgressParam(String bookid, int chapter, float perInChapter, float totalPercent, String lastReadDate)
    {
        this.bookid = bookid;
        this.chapter = chapter;
        this.perInChapter = perInChapter;
        this.totalPercent = totalPercent;
        this.lastReadDate = lastReadDate;
    }

    public void setSid(String sid) { this.sid = sid; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getBookid() { return bookid; }

    public void setBookid(String bookid) { this.bookid = bookid; }

    public int getChapter() { return chapter; }

    public float getPerInChapter() { return perInChapter; }

    public float getTotalPercent() { return totalPercent; }

    public String getLastReadDate() { return lastReadDate; }

    public String getBookTitle() { return bookTitle; }

    public void setBookTitle(String bookTitle) { this.bookTitle = bookTitle; }

    public String getBookAuthor() { return bookAuthor; }

    public void setBookAuthor(String bookAuthor) { this.bookAuthor = bookAuthor; }

    public String getBookCoverURL() { return bookCoverURL; }

    public void setBookCoverURL(String bookCoverURL) { this.bookCoverURL = bookCoverURL; }

    public String getEbookURL() { return ebookURL; }

    public void setEbookURL(String ebookURL) { this.ebookURL = ebookURL; }

    public long getBookSize() { return bookSize; }

    public void setBookSize(long bookSize) { this.bookSize = bookSize; }

    public int getBookScore() { return bookScore; }

    public void setBookScore(int bookScore) { this.bookScore = bookScore; }
}
