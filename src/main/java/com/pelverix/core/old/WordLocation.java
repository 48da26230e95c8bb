/*
 * Immutable holder for the left and right edge of one character on the page, set once in the
 * constructor.
 */
package com.pelverix.core.old;

/**
 * 一个字在页面上的左右边界
 */
public class WordLocation
{
    private final float left;
    private final float right;

    public WordLocation(float left, float right)
    {
        this.left = left;
        this.right = right;
    }

    public float getLeft() { return left; }

    public float getRight() { return right; }
}
