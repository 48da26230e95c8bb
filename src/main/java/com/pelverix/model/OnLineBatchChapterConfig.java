package com.pelverix.model;

/**
 * 批量购买的一档: ID 为章节数档位 (0 = 当前章, 10, 40, 100), coin 为该档价格, name 为起始章节名
 */
public class OnLineBatchChapterConfig
{
    private int ID;
    private int coin;
    private String name;

    public int getID() { return ID; }

    public int getCoin() { return coin; }

    public String getName() { return name; }
}
