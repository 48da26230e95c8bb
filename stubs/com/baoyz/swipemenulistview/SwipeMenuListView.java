// Stand-in for the swipe-menu list library (not served): a ListView whose rows slide left on a horizontal swipe to show the created menu items and report the item clicked.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    private int downOffset;
    private Row touchRow, openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDown(ev);
        } else if (action == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDown(ev);
        } else if (action == MotionEvent.ACTION_MOVE && (swiping || startsSwipe(ev))) {
            if (!swiping) {
                // The list itself must not press, click or long-click the row being swiped.
                swiping = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            touchRow.setOffset(downOffset + (int) (downX - ev.getX()));
            return true;
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
            // Past half the menu width the menu snaps open, otherwise closed.
            swiping = false;
            // The row jumps straight to open or closed, and only the drag distance counts; the
            // library animates the slide and also opens the menu on a fast fling.
            touchRow.setOffset(touchRow.offset * 2 > touchRow.menuWidth ? touchRow.menuWidth : 0);
            openRow = touchRow.offset > 0 ? touchRow : null;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
        touchRow = child instanceof Row ? (Row) child : null;
        // Touching any other row closes the open menu.
        if (openRow != null && openRow != touchRow) {
            openRow.setOffset(0);
            openRow = null;
        }
        downOffset = touchRow == null ? 0 : touchRow.offset;
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return touchRow != null && touchRow.menuWidth > 0 && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void onMenuItemClick(Row row, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            // Closing after a menu click is also instant here, where the library animates the menu
            // shut.
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    /** A list row: the adapter's view with the menu laid out beyond its right edge. */
    private class Row extends FrameLayout {
        View content;
        final SwipeMenu menu;
        final LinearLayout menuView;
        int position;
        int offset;
        int menuWidth;

        Row(View content) {
            super(SwipeMenuListView.this.getContext());
            Context context = getContext();
            this.content = content;
            addView(content);
            menu = new SwipeMenu(context);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                final int index = i;
                LinearLayout button = new LinearLayout(context);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundDrawable(item.background);
                button.setPadding(item.paddingLeft, 0, item.paddingRight, 0);
                if (item.icon != null) {
                    ImageView icon = new ImageView(context);
                    icon.setImageDrawable(item.icon);
                    button.addView(icon);
                }
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(Row.this, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            setOffset(0);
        }

        void setContent(View newContent) {
            removeView(content);
            content = newContent;
            addView(newContent, 0);
        }

        /** Slides the row left by the given pixels, between closed (0) and fully open (menu width). */
        void setOffset(int px) {
            offset = Math.max(0, Math.min(px, menuWidth));
            content.setTranslationX(-offset);
            menuView.setTranslationX(menuWidth - offset);
        }
    }

    /** Wraps the caller's adapter so that each of its views sits in a Row. */
    private class RowAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) convertView;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new Row(content);
            } else if (row.content != content) {
                row.setContent(content);
            }
            row.position = position;
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
