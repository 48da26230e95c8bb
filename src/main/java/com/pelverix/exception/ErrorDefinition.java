/*
 * Error names for statistics reporting; only a book download key error is defined.
 */
package com.pelverix.exception;

/**
 * 统计上报的错误名称
 */
public enum ErrorDefinition {
    ERR_BY_BOOK_DOWNLOAD_FOR_KEY
}
