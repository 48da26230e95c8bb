/*
 * Holds one book's discussion board as a list entry: the book's identity and cover, plus how many
 * posts it has. The fields have no setters, so only reflection or deserialization fills them.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 书友会: 一本书的讨论区
 */
public class BookClub implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    private String bookId;
    private String bookTitle;
    private String bookAuthor;
    private String bookCoverURL;
    private int postCount;

    public String getBookId() { return bookId; }

    public String getBookTitle() { return bookTitle; }

    public String getBookAuthor() { return bookAuthor; }

    public String getBookCoverURL() { return bookCoverURL; }

    public int getPostCount() { return postCount; }
}
