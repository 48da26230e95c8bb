/*
 * Holds the fixed selected flag that ChapterInfoHolder uses to colour a row.
 */
package com.pelverix.holder;

/**
 * 目录行的状态: 是否是正在读的章节
 */
public class ChapterInfoStatus
{
    private final boolean selected;

    public ChapterInfoStatus(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected() { return selected; }
}
