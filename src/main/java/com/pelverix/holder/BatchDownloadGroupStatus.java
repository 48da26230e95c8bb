/*
 * Mutable state of one chapter group in a batch download, checked and expanded, with both flags
 * starting false.
 */
package com.pelverix.holder;

/**
 * 批量下载中一组章节的状态: 勾选, 展开
 */
public class BatchDownloadGroupStatus {

    private boolean checked;
    private boolean expanded;

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }

    public boolean isExpanded() { return expanded; }

    public void setExpanded(boolean expanded) { this.expanded = expanded; }
}
