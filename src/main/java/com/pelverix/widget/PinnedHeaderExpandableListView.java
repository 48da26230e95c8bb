/*
 * Draws a header for the first visible group over the top of an ExpandableListView and handles
 * touches on it. Each layout pass and each scroll recompute the group, bind it through
 * OnHeaderUpdateListener, measure the header, and shift it up when the next group's row reaches
 * it. dispatchDraw paints the header at that offset. dispatchTouchEvent keeps any gesture that
 * begins on the header away from the list and turns its release into a check box report or an
 * expand/collapse. setOnHeaderUpdateListener must run before a header appears.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the first visible group pinned on top; the next
 * group's row pushes it up. Tapping the pinned header expands or collapses its group, tapping its
 * check box reports the group's new checked state.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        View createPinnedHeaderView();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    public interface CheckBoxChangedCallBack {
        void onCheckBoxChanged(int groupPosition, boolean isChecked);
    }

    private View headerView;
    private OnHeaderUpdateListener headerUpdateListener;
    private CheckBoxChangedCallBack callBack;
    /** Group shown in the pinned header, -1 when none. */
    private int headerGroup = -1;
    /**
     * Vertical offset of the header: 0, or negative while the next group's row pushes it up.
     */
    private int headerTop;
    /**
     * Whether the current gesture began on the header; fixed at ACTION_DOWN for the rest of that
     * gesture.
     */
    private boolean headerTouched;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is its own scroll listener, so the header follows every scroll.
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        // The header view is created once per listener and reused; only its content is rebound for
        // each group.
        headerView = listener.createPinnedHeaderView();
        requestLayout();
    }

    public void setCallBackListener(CheckBoxChangedCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeader();
    }

    private void updateHeader() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int first = getFirstVisiblePosition();
        // The group of the first visible flat position, or -1 when there is no header, no adapter
        // or no child rows, which hides the header.
        headerGroup = headerView == null || adapter == null || getChildCount() == 0 ? -1
                : getPackedPositionGroup(getExpandableListPosition(first));
        if (headerGroup < 0) {
            return;
        }
        // Reached only with a header view, which is set only together with this listener.
        headerUpdateListener.updatePinnedHeader(headerView, headerGroup);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // A positive fixed height in the header's layout params is used exactly; otherwise the
        // header measures to its content.
        int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
        int height = headerView.getMeasuredHeight();
        headerView.layout(0, 0, getWidth(), height);
        headerTop = 0;
        // Only a group after this one can push the header, so the last group's header stays at 0.
        if (headerGroup + 1 < adapter.getGroupCount()) {
            int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(headerGroup + 1));
            // The next group's row is a child only while it is on screen; otherwise getChildAt
            // gives null and the header stays at 0.
            View next = getChildAt(nextGroupFlat - first);
            if (next != null && next.getTop() < height) {
                // E.g. a header 60 px tall with the next group's row at top 40 gives headerTop
                // -20, so the header slides up as the row rises.
                headerTop = next.getTop() - height;
            }
        }
        // The header is drawn by this view, not laid out as a child, so the view must redraw to
        // show the change.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so it covers the top of the list.
        if (headerGroup >= 0) {
            canvas.save();
            canvas.translate(0, headerTop);
            headerView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Hit test against the header as drawn, including its current upward shift.
        boolean inHeader = headerGroup >= 0 && ev.getY() >= headerTop && ev.getY() < headerTop + headerView.getHeight();
        if (action == MotionEvent.ACTION_DOWN) {
            headerTouched = inHeader;
        }
        if (!headerTouched) {
            // Gestures that began elsewhere go to the list unchanged.
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP) {
            headerTouched = false;
            if (inHeader) {
                // A release outside the header ends the gesture without a click; y is moved into
                // the header's own coordinates.
                onHeaderClick((int) ev.getX(), (int) ev.getY() - headerTop);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            headerTouched = false;
        }
        // Every event of a header gesture is consumed, so the rows beneath never see it.
        return true;
    }

    private void onHeaderClick(int x, int y) {
        int group = headerGroup;
        View target = findCheckBox(headerView, x, y);
        if (target != null) {
            if (callBack != null) {
                // Reports the opposite of the box's current state and leaves the box unchanged;
                // the new state shows once updateHeader rebinds the header.
                callBack.onCheckBoxChanged(group, !((CompoundButton) target).isChecked());
            }
        } else if (isGroupExpanded(group)) {
            collapseGroup(group);
        } else {
            expandGroup(group);
        }
        // Rebinds and remeasures the header right away, since expanding or collapsing changes the
        // list and the header's content.
        updateHeader();
    }

    /** The visible check box under (x, y), given in the coordinates of view, or null. */
    private static View findCheckBox(View view, int x, int y) {
        // x and y are in this view's own coordinates; each child gets them shifted by its left and
        // top, and hidden views and everything under them are skipped.
        if (view.getVisibility() != VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return null;
        }
        if (view instanceof CompoundButton) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                View found = findCheckBox(child, x - child.getLeft(), y - child.getTop());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
