/*
 * ORMLite row in _PageInfoPositionRecord describing a text span inside one chapter, from a start
 * line and character to an end line and character. It also serves as a note or highlight, holding
 * the quoted text, an optional remark and book details copied in by setBook. The position
 * constructor fills only the span, so the key, book fields, texts and timestamp must be set
 * separately. opState flags deletion, and clone gives an independent copy for editing a span.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 书中的一段位置 (章节, 起止行, 行内起止字; 结束字不含), 也是一条笔记/划线 (表 _PageInfoPositionRecord)
 */
@DatabaseTable(tableName = "_PageInfoPositionRecord")
public class PageInfoPositionRecord implements AdapterEntity, Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * Primary key with no default; it stays null until setRid is called, and no constructor
     * assigns it.
     */
    @DatabaseField(id = true)
    private String rid;
    @DatabaseField
    private String bookId;
    @DatabaseField
    private String bookTitle;
    @DatabaseField
    private String bookAuthor;
    @DatabaseField
    private String bookCoverUrl;
    /**
     * The book's source stored as text, converted in setBook.
     */
    @DatabaseField
    private String bookFrom;
    @DatabaseField
    private int chapterIndex;
    @DatabaseField
    private String chapterTitle;
    @DatabaseField
    private int startShowableIndex;
    @DatabaseField
    private int startIndexOfShowable;
    @DatabaseField
    private int endShowableIndex;
    @DatabaseField
    private int endIndexOfShowable;
    @DatabaseField
    private String originalText;
    @DatabaseField
    private String remarksText;
    /** 1 = 带批注的笔记 */
    @DatabaseField
    private int actionType;
    /** 2 = 已删除 */
    @DatabaseField
    private int opState;
    /**
     * Set only through setLastModifyTime; no constructor or setter here stamps the time
     * automatically.
     */
    @DatabaseField
    private long lastModifyTime;
    /** 笔记行内点击: 1 分享, 2 删除; 由 holder 在通知前设置 */
    private transient int clickType;

    /**
     * ORMLite uses this constructor when loading rows; it leaves every field null or 0.
     */
    public PageInfoPositionRecord()
    {
    }

    /**
     * Fills only the five span values; rid, book fields, texts, actionType, opState and time keep
     * their defaults.
     */
    public PageInfoPositionRecord(int chapterIndex, int startShowableIndex, int startIndexOfShowable, int endShowableIndex, int endIndexOfShowable)
    {
        this.chapterIndex = chapterIndex;
        this.startShowableIndex = startShowableIndex;
        this.startIndexOfShowable = startIndexOfShowable;
        this.endShowableIndex = endShowableIndex;
        this.endIndexOfShowable = endIndexOfShowable;
    }

    public String getRid() { return rid; }

    public void setRid(String rid) { this.rid = rid; }

    public String getBookId() { return bookId; }

    public String getBookTitle() { return bookTitle; }

    public String getBookAuthor() { return bookAuthor; }

    public String getBookCoverUrl() { return bookCoverUrl; }

    public String getBookFrom() { return bookFrom; }

    /** 笔记所属的书 */
    public void setBook(Book book)
    {
        // book must not be null. All five book fields are overwritten together, so afterward the
        // record does not mix details of two books.
        bookId = book.getBookID();
        bookTitle = book.getBookTitle();
        bookAuthor = book.getBookAuthor();
        bookCoverUrl = book.getBookCoverURL();
        // String.valueOf turns the source into text, so a source of 1 is stored as "1".
        bookFrom = String.valueOf(book.getBookFrom());
    }

    public int getChapterIndex() { return chapterIndex; }

    public String getChapterTitle() { return chapterTitle; }

    public void setChapterTitle(String chapterTitle) { this.chapterTitle = chapterTitle; }

    public int getStartShowableIndex() { return startShowableIndex; }

    public int getStartIndexOfShowable() { return startIndexOfShowable; }

    public int getEndShowableIndex() { return endShowableIndex; }

    public int getEndIndexOfShowable() { return endIndexOfShowable; }

    public String getOriginalText() { return originalText; }

    public void setOriginalText(String originalText) { this.originalText = originalText; }

    public String getRemarksText() { return remarksText; }

    public void setRemarksText(String remarksText) { this.remarksText = remarksText; }

    public int getActionType() { return actionType; }

    public void setActionType(int actionType) { this.actionType = actionType; }

    public int getOpState() { return opState; }

    public void setOpState(int opState) { this.opState = opState; }

    public long getLastModifyTime() { return lastModifyTime; }

    public void setLastModifyTime(long lastModifyTime) { this.lastModifyTime = lastModifyTime; }

    public int getClickType() { return clickType; }

    public void setClickType(int clickType) { this.clickType = clickType; }

    public String toStr()
    {
        return "chapter=" + chapterIndex + ",start=" + startShowableIndex + ":" + startIndexOfShowable + ",end=" + endShowableIndex + ":" + endIndexOfShowable;
    }

    @Override
    public PageInfoPositionRecord clone()
    {
        try
        {
            return (PageInfoPositionRecord) super.clone();
        } catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so super.clone cannot throw here; AssertionError
            // marks that branch as unreachable.
            throw new AssertionError(e);
        }
    }
}
