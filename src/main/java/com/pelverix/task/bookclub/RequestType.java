/*
 * Book club post kinds; tasks send name(), "Comment" or "Seek", to the server.
 */
package com.pelverix.task.bookclub;

/**
 * 书友会帖子的类型: 书籍点评或求书帖
 */
public enum RequestType {
    Comment,
    Seek
}
