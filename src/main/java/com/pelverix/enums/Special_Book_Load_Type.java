/*
 * Lists the modes for loading books on a topic screen.
 */
package com.pelverix.enums;

/**
 * 专题书籍加载类型
 */
public enum Special_Book_Load_Type {
    all,
    hot,
    favourited,
    create
}
