/*
 * A GridView that puts header views above its items by wrapping the given adapter. Each header
 * fills one row of numColumns adapter positions: the header sits in the first column and empty
 * cells fill the rest. The empty cells copy the header's height and the header cell measures
 * itself to the grid's full inner width. Every position-based adapter call subtracts the header
 * positions before it reaches the wrapped adapter, so the first item sits at position
 * getHeaderViewCount() * numColumns.
 */
package com.pelverix.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header views above the items. Each header takes one whole row, i.e.
 * numColumns adapter positions: the header in the first column and empty cells after it, so the
 * first item sits at position getHeaderViewCount() * numColumns.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Header rows in display order; the adapter reads this list on each call, not a copy.
     */
    private final List<HeaderCell> headers = new ArrayList<HeaderCell>();

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(new HeaderCell(view));
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wraps the adapter on every call, so headers added before or after this call are counted
        // at lookup time.
        super.setAdapter(new HeaderAdapter(adapter));
    }

    private int columns() {
        // getNumColumns can report a non-positive value before the grid is laid out; clamping to 1
        // keeps the division and modulo in getView valid.
        return Math.max(1, getNumColumns());
    }

    /** Holds a header and measures it as wide as the whole grid. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(View header) {
            super(GridViewWithHeaderAndFooter.this.getContext());
            addView(header);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // Uses the grid's own width minus its padding instead of the one-column width it is
            // offered, so the header spans the whole row.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Fills the rest of a header's row, as tall as that header so that the row keeps its height. */
    private class EmptyCell extends View {
        private final HeaderCell header;

        EmptyCell(HeaderCell header) {
            super(GridViewWithHeaderAndFooter.this.getContext());
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the width offered to this column and the header's last measured height, so the
            // row is as tall as its header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter implements ListAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerPositions() {
            // E.g. 2 headers in 3 columns take positions 0 to 5, and adapter item 0 is shown at
            // position 6.
            return headers.size() * columns();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerPositions()) {
                // E.g. with 3 columns, position 4 belongs to header 4 / 3 = 1 and is column 4 % 3
                // = 1, so it gets an empty cell; position 3 gets header 1 itself.
                HeaderCell header = headers.get(position / columns());
                return position % columns() == 0 ? header : new EmptyCell(header);
            }
            return adapter.getView(position - headerPositions(), convertView, parent);
        }

        @Override
        public int getCount() {
            return headerPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header positions have no item and report id -1; the others shift down to the wrapped
            // adapter's index.
            return position < headerPositions() ? null : adapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            return position < headerPositions() ? -1 : adapter.getItemId(position - headerPositions());
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled into item views.
            return position < headerPositions() ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            // Header positions report ITEM_VIEW_TYPE_IGNORE instead of a type of their own, so the
            // wrapped adapter's count stays correct.
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            // Header positions never count as enabled, so tapping a header row does not fire item
            // clicks.
            return position >= headerPositions() && adapter.isEnabled(position - headerPositions());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Always false, because the header positions are disabled.
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            // Header positions count here, so a grid with headers is never empty, even when the
            // wrapped adapter has no items.
            return getCount() == 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so changes to its items still refresh the grid.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
