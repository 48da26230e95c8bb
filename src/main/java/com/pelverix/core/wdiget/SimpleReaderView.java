/*
 * Holds the two page-turn directions, next and previous, as an enum.
 */
package com.pelverix.core.wdiget;

/**
 * 翻页阅读: 翻动方向
 */
public class SimpleReaderView
{
    public enum SLIDE_ORIENTATION
    {
        NEXT, PRE
    }
}
