package com.pelverix.core;

/**
 * 处理翻页时章节未下载 (或未购买) 等异常
 */
public interface NotDownloadExceptionHandler
{
    void handleException(Exception e);
}
