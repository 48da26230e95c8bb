/*
 * One hot-page section as received: view type, title, source ranking id and its books, with no
 * setters and no checks.
 */
package com.pelverix.model;

import java.util.List;

/**
 * 热门页的一个栏目: 视图类型 (0-8), 标题, 所取的榜单与其中的书
 */
public class HotSection
{
    private int type;
    private String title;
    private String rankId;
    private List<Book> books;

    public int getType() { return type; }

    public String getTitle() { return title; }

    public String getRankId() { return rankId; }

    public List<Book> getBooks() { return books; }
}
