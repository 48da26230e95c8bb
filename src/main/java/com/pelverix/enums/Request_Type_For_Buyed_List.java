/*
 * Two ways to load the bought-chapter list: from the server or from a file.
 */
package com.pelverix.enums;

/**
 * 已购章节列表的加载方式: 服务器或本地文件
 */
public enum Request_Type_For_Buyed_List {
    load_by_server,
    load_by_file
}
