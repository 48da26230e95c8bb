/*
 * A named group of books whose order comes from its name: compareTo ranks cards by the
 * reading-preference id that hobbyIdOf derives from the name.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.util.List;

/**
 * VIP专区的一个卡片: 一组书, 按阅读偏好 (男生 1, 女生 2, 出版 3) 排序
 */
public class CardInfo implements AdapterEntity, Comparable<CardInfo>
{
    private String id;
    private String name;
    private List<Book> bookList;

    public String getId() { return id; }

    public String getName() { return name; }

    public List<Book> getBookList() { return bookList; }

    public int getHobbyIdByName() { return hobbyIdOf(name); }

    @Override
    public int compareTo(CardInfo another)
    {
        // Ids stay within 0 to 3, so the difference cannot overflow. For example, 女 (2) against 男
        // (1) gives 1, and cards with no match (0) sort first.
        return getHobbyIdByName() - another.getHobbyIdByName();
    }

    /** 名称对应的偏好ID, 未知为 0 */
    public static int hobbyIdOf(String name)
    {
        if (name == null) return 0;
        // Checks run in order, so a name containing both 男 and 女 maps to 1.
        if (name.contains("男")) return 1;
        if (name.contains("女")) return 2;
        if (name.contains("出版")) return 3;
        return 0;
    }
}
