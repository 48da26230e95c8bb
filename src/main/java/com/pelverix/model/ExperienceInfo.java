/*
 * Reading statistics held as preformatted text, so figures are shown as given and never computed
 * here; no code in the class sets them.
 */
package com.pelverix.model;

/**
 * 阅读经历: 读过/读完的书籍数, 阅读时长, 使用天数 (已格式化的文字)
 */
public class ExperienceInfo
{
    private String bookCount;
    private String completeCount;
    private String readTime;
    private String days;

    public String getBookCount() { return bookCount; }

    public String getCompleteCount() { return completeCount; }

    public String getReadTime() { return readTime; }

    public String getDays() { return days; }
}
