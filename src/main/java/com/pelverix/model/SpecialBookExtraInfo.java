/*
 * Adds three read-only counters to the book list for its detail view: gold tipped, tippers and
 * favourites. None has a setter, so they are filled by writing the fields directly.
 */
package com.pelverix.model;

/**
 * 书单详情: 书单信息加打赏金币数、打赏人数、收藏数
 */
public class SpecialBookExtraInfo extends Special
{
    private static final long serialVersionUID = 1L;

    private int exceptionalGoldNum;
    private int exceptionalPepleNum;
    private int favouritedNum;

    public int getExceptionalGoldNum() { return exceptionalGoldNum; }

    public int getExceptionalPepleNum() { return exceptionalPepleNum; }

    public int getFavouritedNum() { return favouritedNum; }
}
