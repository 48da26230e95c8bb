/*
 * Immutable record of one laid-out line: its text, its top on the page and the offset of its first
 * character in the chapter text, all fixed at construction.
 */
package com.pelverix.core.old;

/**
 * 排好的一行文字: 文字, 在页面上的顶端, 在章节文字中的起点; 不记录各字的位置 (按画笔量出)
 */
public class YLShowable
{
    private final String text;
    private final float top;
    private final int start;

    public YLShowable(String text, float top, int start)
    {
        this.text = text;
        this.top = top;
        this.start = start;
    }

    public String getText() { return text; }

    public float getTop() { return top; }

    /** 本行第一个字在章节文字中的位置 */
    public int getStart() { return start; }

    /** 各字的位置未记录 */
    public WordLocation[] getWordLocations() { return null; }
}
