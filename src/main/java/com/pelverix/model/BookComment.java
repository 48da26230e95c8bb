/*
 * Holds one book review together with the reviewer's name and icon, the reviewed book's details,
 * and its praise and reply counts. With only getters, every field comes from deserialization.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 书评
 */
public class BookComment implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    private String bookCommentsID;
    /** 回复楼层的评论ID, 书评本身为空 */
    private String commentId;
    /**
     * The reviewed book's ID, title, author and cover travel with each review, separate from any
     * Book object.
     */
    private String bookId;
    private String bookTitle;
    private String bookAuthor;
    private String bookCoverURL;
    private String userId;
    private String nickName;
    private String userIconURL;
    /** 0-10 */
    private int bookRating;
    private String bookComments;
    private long bookCommentsDate;
    /**
     * Read-only counts; the object has no way to change them after it is filled.
     */
    private int praiseCount;
    private int replyCount;

    public String getBookCommentsID() { return bookCommentsID; }

    public String getCommentId() { return commentId; }

    public String getBookId() { return bookId; }

    public String getBookTitle() { return bookTitle; }

    public String getBookAuthor() { return bookAuthor; }

    public String getBookCoverURL() { return bookCoverURL; }

    public String getUserId() { return userId; }

    public String getNickName() { return nickName; }

    public String getUserIconURL() { return userIconURL; }

    public int getBookRating() { return bookRating; }

    public String getBookComments() { return bookComments; }

    public long getBookCommentsDate() { return bookCommentsDate; }

    public int getPraiseCount() { return praiseCount; }

    public int getReplyCount() { return replyCount; }
}
