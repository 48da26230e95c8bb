/*
 * Result of buying chapters, carrying only the coin amount spent; read-only.
 */
package com.pelverix.model;

/**
 * 章节购买结果: 花费的金币
 */
public class OnLineBuyResult
{
    private int buyCoin;

    public int getBuyCoin() { return buyCoin; }
}
