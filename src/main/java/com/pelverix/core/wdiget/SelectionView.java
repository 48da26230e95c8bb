/*
 * Draws the highlight for a text selection over a rendered page. The owner supplies the page
 * layout through setPageInfo and the paint used to lay out the text through setTextPaint, then
 * calls reDraw with a position record. onDraw turns the record's range of showables, which are
 * lines, into one translucent blue rectangle per line. Horizontal bounds come from per-word
 * locations when a showable has them; otherwise they come from text widths measured with the
 * supplied paint and offset by the page's left margin.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.pelverix.core.PageInfo;
import com.pelverix.core.old.WordLocation;
import com.pelverix.core.old.YLShowable;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;

public class SelectionView extends View {
    private static final String TAG = SelectionView.class.getSimpleName();

    private PageInfo pageInfo;

    private Paint textPaint;
    /**
     * Null means nothing is highlighted, and onDraw returns immediately.
     */
    PageInfoPositionRecord selectedRecord = null;

    public SelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionView(Context context) {
        super(context);
    }

    /**
     * The record's character indexes form a half-open range: start is the first selected character
     * and end is one past the last. This is why the word-location paths take the right edge from
     * index end - 1.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(selectedRecord==null){
            return;
        }
        int startShowableIndex = selectedRecord.getStartShowableIndex();
        int endShowableIndex = selectedRecord.getEndShowableIndex();

        ArrayList<YLShowable> showables = pageInfo.getShowables();
        // Any failure inside the loop is caught and logged, such as an index outside the showables
        // list or the text, or a missing textPaint. Rectangles already drawn for earlier lines
        // stay on the canvas.
        try {
            for (int i = startShowableIndex; i <= endShowableIndex; i++) {
                YLShowable showable = showables.get(i);

                float left = 0.0f;
                float right = 0.0f;
                String text = showable.getText();
                float top = showable.getTop();
                // Each rectangle spans one line height down from the showable's top.
                float bottom = top + pageInfo.getLineHeight();

                WordLocation[] locationsForWord = showable.getWordLocations();
                // Single-line case. For example, text "abcdef" with start 2 and end 4 gives a left
                // edge of the margin plus the width of "ab" and a right edge of the margin plus
                // the width of "abcd", covering "cd".
                if (startShowableIndex == endShowableIndex) {
                    if (locationsForWord == null) {
                        String textBeforeStart = text.substring(0, selectedRecord.getStartIndexOfShowable());
                        String textBeforeEnd = text.substring(0, selectedRecord.getEndIndexOfShowable());
                        left = pageInfo.getLeftMargin() + this.textPaint.measureText(textBeforeStart);
                        right = pageInfo.getLeftMargin() + this.textPaint.measureText(textBeforeEnd);
                    } else {
                        left = locationsForWord[selectedRecord.getStartIndexOfShowable()].getLeft();
                        right = locationsForWord[selectedRecord.getEndIndexOfShowable() - 1].getRight();
                    }
                } else if (startShowableIndex < endShowableIndex) {
                    if (locationsForWord == null) {
                        if (i == startShowableIndex) {
                            String textBeforeStart = text.substring(0, selectedRecord.getStartIndexOfShowable());
                            left = pageInfo.getLeftMargin() + this.textPaint.measureText(textBeforeStart);
                            right = pageInfo.getLeftMargin() + this.textPaint.measureText(text);
                        } else if (i == endShowableIndex) {
                            String textBeforeEnd = text.substring(0, selectedRecord.getEndIndexOfShowable());
                            right = pageInfo.getLeftMargin() + this.textPaint.measureText(textBeforeEnd);
                            left = pageInfo.getLeftMargin();
                        } else if (i < endShowableIndex) {
                            left = pageInfo.getLeftMargin();
                            right = pageInfo.getLeftMargin() + this.textPaint.measureText(text);
                        }
                    } else {
                        if (i == startShowableIndex) {
                            left = locationsForWord[selectedRecord.getStartIndexOfShowable()].getLeft();
                            right = locationsForWord[locationsForWord.length - 1].getRight();
                        } else if (i == endShowableIndex) {
                            right = locationsForWord[selectedRecord.getEndIndexOfShowable() - 1].getRight();
                            left = pageInfo.getLeftMargin();
                        } else if (i < endShowableIndex) {
                            left = pageInfo.getLeftMargin();
                            right = locationsForWord[locationsForWord.length - 1].getRight();
                        }
                    }
                } else {
                    // 这里严重错误
                    break;
                }

                // A new paint is built for each line. An alpha of 100 out of 255 makes the blue
                // fill partly transparent, so the text stays visible beneath it.
                RectF rectF = new RectF(left, top, right, bottom);
                Paint theSelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                theSelPaint.setAntiAlias(true);
                theSelPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                theSelPaint.setTextAlign(Paint.Align.LEFT);
                theSelPaint.setARGB(100, 0, 0, 255);
                canvas.drawRect(rectF, theSelPaint);
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e(TAG,"绘制选中的文字的时候出错！");
        }
    }

    /**
     * Stores the record and schedules onDraw; passing null clears the highlight.
     */
    public void reDraw(PageInfoPositionRecord pageInfoPositionRecord) {
        this.selectedRecord = pageInfoPositionRecord;
        invalidate();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }
}
