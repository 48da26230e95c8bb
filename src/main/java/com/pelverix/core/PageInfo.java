/*
 * Mutable holder for one rendered page, filled by BaseReaderHelper.getCurPageInfo. The position
 * record spans the page's first to last line, the bitmap is the drawn page, and text joins the
 * page's lines with no separators.
 */
package com.pelverix.core;

import android.graphics.Bitmap;

import com.pelverix.core.old.YLShowable;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;

/**
 * 排好版的一页: 位置, 画好的图, 文字, 各行 (YLShowable) 与版式
 */
public class PageInfo
{
    private PageInfoPositionRecord positionRecord;
    private Bitmap pageBitmap;
    private String text;
    /**
     * Holds every laid-out line of the page's chapter, not only this page's; the position record
     * says which lines belong to the page.
     */
    private ArrayList<YLShowable> showables;
    /**
     * In pixels, like leftMargin: the same values the lines were drawn with.
     */
    private float lineHeight;
    private float leftMargin;
    private boolean firstPage;
    private boolean lastPage;

    public PageInfoPositionRecord getPositionRecord() { return positionRecord; }

    public void setPositionRecord(PageInfoPositionRecord positionRecord) { this.positionRecord = positionRecord; }

    public Bitmap getPageBitmap() { return pageBitmap; }

    public void setPageBitmap(Bitmap pageBitmap) { this.pageBitmap = pageBitmap; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public ArrayList<YLShowable> getShowables() { return showables; }

    public void setShowables(ArrayList<YLShowable> showables) { this.showables = showables; }

    public float getLineHeight() { return lineHeight; }

    public void setLineHeight(float lineHeight) { this.lineHeight = lineHeight; }

    public float getLeftMargin() { return leftMargin; }

    public void setLeftMargin(float leftMargin) { this.leftMargin = leftMargin; }

    public boolean isFirstPage() { return firstPage; }

    public void setFirstPage(boolean firstPage) { this.firstPage = firstPage; }

    public boolean isLastPage() { return lastPage; }

    public void setLastPage(boolean lastPage) { this.lastPage = lastPage; }
}
