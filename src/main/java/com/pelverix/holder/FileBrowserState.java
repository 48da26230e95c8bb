/*
 * Holds a file row's selected flag, which callers set, and its imported flag, which
 * FileBrowserHolder refreshes on every bind.
 */
package com.pelverix.holder;

/**
 * 文件行的状态: 是否选中, 是否已导入 (显示该行时按已导入的书更新)
 */
public class FileBrowserState
{
    private boolean selected;
    private boolean imported;

    public FileBrowserState()
    {
    }

    public FileBrowserState(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public boolean isImported() { return imported; }

    /**
     * This is package-private, so only code in this package, such as FileBrowserHolder, can change
     * the imported flag.
     */
    void setImported(boolean imported) { this.imported = imported; }
}
