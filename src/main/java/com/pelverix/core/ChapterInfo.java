/*
 * One immutable table-of-contents entry, used as an adapter row and serialisable. A local chapter
 * is known by title, order and start offset in the book text. An online one wraps its
 * OnLineChapterInfo and has start offset 0.
 */
package com.pelverix.core;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.OnLineChapterInfo;

import java.io.Serializable;

/**
 * 目录中的一章: 本地书记录章名和在文件中的起点, 在线书带 OnLineChapterInfo
 */
public class ChapterInfo implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String title;
    private final int index;
    private final long startPos;
    private final OnLineChapterInfo onLineChapterInfo;

    public ChapterInfo(String title, int index, long startPos)
    {
        this.title = title;
        this.index = index;
        this.startPos = startPos;
        this.onLineChapterInfo = null;
    }

    public ChapterInfo(OnLineChapterInfo onLineChapterInfo, int index)
    {
        this.title = onLineChapterInfo.getName();
        this.index = index;
        this.startPos = 0;
        this.onLineChapterInfo = onLineChapterInfo;
    }

    public String getTitle() { return title; }

    public int getIndex() { return index; }

    public long getStartPos() { return startPos; }

    /** 本地书为 null */
    public OnLineChapterInfo getOnLineChapterInfo() { return onLineChapterInfo; }

    public boolean isSameChapter(ChapterInfo other)
    {
        if (other == null) return false;
        if (onLineChapterInfo != null && other.onLineChapterInfo != null)
        {
            // Two online chapters match only on equal, non-null ids; titles are ignored.
            return onLineChapterInfo.getId() != null && onLineChapterInfo.getId().equals(other.onLineChapterInfo.getId());
        }
        // In every other case, including a local chapter compared with an online one, start offset
        // and title must both match; two null titles count as equal.
        return startPos == other.startPos && (title == null ? other.title == null : title.equals(other.title));
    }
}
