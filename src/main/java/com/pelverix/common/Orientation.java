/*
 * Direction in which a list lays out its items.
 */
package com.pelverix.common;

/**
 * 列表的排列方向
 */
public enum Orientation {
    horizontal, vertical
}
