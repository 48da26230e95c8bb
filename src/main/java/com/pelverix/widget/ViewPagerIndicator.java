/*
 * Shows one title per ViewPager page and draws an underline beneath them. The pager's scroll
 * callbacks move the underline, and page selection colours the current title. Tapping a title
 * selects its page. setTabTitles builds the tabs, which must exist before setViewPager, or the
 * first colouring finds no tabs. The underline position and width assume all tabs are equally
 * wide.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tab strip over a ViewPager: one title per page, the current one coloured, with an underline that
 * follows the pages while they scroll. Tapping a title shows its page.
 */
public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_SELECTED = 0xFF2F80D1;

    private final Paint linePaint = new Paint();
    /**
     * The underline thickness: 2 dp in pixels, e.g. 6 px at density 3.
     */
    private final int lineHeight;
    private ViewPager viewPager;
    /** Underline position in tabs, e.g. 0.5 halfway between the first and second tab. */
    private float lineOffset;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        linePaint.setColor(COLOR_SELECTED);
        lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setTabTitles(List<String> titles) {
        // Replaces any earlier tabs, so calling this again does not append.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setTextColor(COLOR_NORMAL);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // Zero width with weight 1 makes every tab equally wide, as dispatchDraw assumes when
            // it divides the width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setViewPager(ViewPager pager, int position) {
        viewPager = pager;
        // Sets this strip as the pager's page change listener, replacing any listener set before.
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(position);
        // Placed directly, because no scroll callback reports the starting page; the next call
        // colours its title.
        lineOffset = position;
        onPageSelected(position);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count > 0) {
            float tabWidth = (float) getWidth() / count;
            // E.g. 900 px wide with 3 tabs gives 300 px per tab; an offset of 1.5 puts the line
            // from 450 to 750.
            float left = lineOffset * tabWidth;
            canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The page index plus the fraction scrolled towards the next page, in tab units.
        lineOffset = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
