/*
 * Describes one range of chapters offered for batch download and holds those chapters as adapter
 * items, each pairing an OnLineChapterInfo with its BatchDownloadChildStatus and listener. The
 * range fields and the child list are set separately: nothing here checks that startIndex and
 * endIndex match the children added, or derives allDownloaded from them.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.pelverix.holder.BatchDownloadChildStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量下载中的一组章节 (如第1-50章), 章节是组的子项
 */
public class BatchDownloadGroup implements AdapterEntity
{
    private String startTitle;
    private String endTitle;
    private int startIndex;
    private int endIndex;
    private boolean allDownloaded;
    /**
     * Final and created empty, so getChildCount is 0 until addItemChild runs; children keep the
     * order they were added in.
     */
    private final List<AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus>> children = new ArrayList<AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus>>();

    public String getStartTitle() { return startTitle; }

    public void setStartTitle(String startTitle) { this.startTitle = startTitle; }

    public String getEndTitle() { return endTitle; }

    public void setEndTitle(String endTitle) { this.endTitle = endTitle; }

    public int getStartIndex() { return startIndex; }

    public void setStartIndex(int startIndex) { this.startIndex = startIndex; }

    public int getEndIndex() { return endIndex; }

    public void setEndIndex(int endIndex) { this.endIndex = endIndex; }

    public boolean isAllDownloaded() { return allDownloaded; }

    public void setAllDownloaded(boolean allDownloaded) { this.allDownloaded = allDownloaded; }

    public void addItemChild(OnLineChapterInfo chapter, BatchDownloadChildStatus status, OnAdapterItemStateChangeListener<OnLineChapterInfo, BatchDownloadChildStatus> listener)
    {
        children.add(new AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus>(chapter, status, listener));
    }

    public int getChildCount() { return children.size(); }

    /**
     * Passes the index to ArrayList.get, so an index below 0 or at or past getChildCount throws
     * IndexOutOfBoundsException.
     */
    public AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> getChild(int index) { return children.get(index); }
}
