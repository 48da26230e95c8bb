/*
 * Mutable per-chapter state that BatchDownloadChildHolder reads on each bind. The constructor sets
 * three flags, and selectable is set only through its setter.
 */
package com.pelverix.holder;

/**
 * 批量下载中一个章节的状态: 选中, 当前章节, 已下载; selectable 为固定数量页签中的章节 (整批购买)
 */
public class BatchDownloadChildStatus {

    private boolean selected;
    private boolean current;
    private boolean downloaded;
    /**
     * Starts false because the constructor has no parameter for it; once set, the holder shows the
     * chapter as checked.
     */
    private boolean selectable;

    public BatchDownloadChildStatus(boolean selected, boolean current, boolean downloaded) {
        this.selected = selected;
        this.current = current;
        this.downloaded = downloaded;
    }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public boolean isCurrent() { return current; }

    public void setCurrent(boolean current) { this.current = current; }

    public boolean isDownloaded() { return downloaded; }

    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }

    public boolean isSelectable() { return selectable; }

    public void setSelectable(boolean selectable) { this.selectable = selectable; }
}
