/*
 * Holds one review from the review square as a value read through getters. The one writable
 * member, the transient click type, carries which in-row button was tapped when the row is passed
 * on.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 书评广场的一条书评
 */
public class BookReviewInfo implements AdapterEntity, Serializable
{
    /**
     * Fixed stream version, so serialized copies of this class stay compatible while the field
     * layout does not change.
     */
    private static final long serialVersionUID = 1L;

    private String reviewId;
    private String bookID;
    private String bookTitle;
    private String bookAuthor;
    private String bookCoverURL;
    private String nickName;
    private String content;
    private long addTime;
    /** 行内点击的按钮: -1 无, 1 详情, 2 收藏, 3 阅读/下载; 由 holder 在通知前设置 */
    private transient int clickType = -1;

    public String getReviewId() { return reviewId; }

    public String getBookID() { return bookID; }

    public String getBookTitle() { return bookTitle; }

    public String getBookAuthor() { return bookAuthor; }

    public String getBookCoverURL() { return bookCoverURL; }

    public String getNickName() { return nickName; }

    public String getContent() { return content; }

    public long getAddTime() { return addTime; }

    /**
     * A fresh instance reads -1, but a deserialized one reads 0, because the transient field skips
     * its initializer when read back from a stream.
     */
    public int getClickType() { return clickType; }

    public void setClickType(int clickType) { this.clickType = clickType; }
}
