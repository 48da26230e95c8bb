/*
 * Holds a bar's title and right-side items, and can hold them before any view exists. Items added
 * early wait in the list and are attached when build() creates the views; items added after
 * build() are attached at once through itemLayout. build() wraps the bar and the caller's layout
 * in one vertical LinearLayout and returns it for setContentView or onCreateView. The title
 * reaches titleView only at build time, so a later setTitle changes the stored string only.
 */
package com.core.sdk.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar drawn above a screen's content (see BaseActivity/BaseFragment.onActionBarCreate): an
 * optional back button, the title, and the item views on the right.
 */
public class ActionBarMenu {

    /** A view on the right of the bar; clicks on a clickable one go to onActionBarClick(view). */
    public static class ItemView {

        final View view;
        /**
         * Read only when the item is attached, so it must be set before the item reaches a built
         * bar.
         */
        boolean clickable;

        public ItemView(View view) {
            this.view = view;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }
    }

    private String title;
    /**
     * Insertion order is both the order views are added to itemLayout and the index used by
     * getChildItemView.
     */
    private final List<ItemView> items = new ArrayList<ItemView>();
    private TextView titleView;
    private LinearLayout itemLayout;
    /**
     * Assigned in build() before the waiting items are attached, so clickable items get the bar's
     * listener and not null.
     */
    private View.OnClickListener itemClickListener;

    public ActionBarMenu(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Null until the bar is drawn. */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Clears first, so passing the same list twice replaces the items and does not add them twice.
     */
    public void setItems(List<ItemView> itemViews) {
        removeAllItems();
        for (ItemView item : itemViews) {
            addItemView(item);
        }
    }

    public void addItemView(ItemView item) {
        items.add(item);
        // Before build() itemLayout is null and the item waits in the list for build() to attach
        // it.
        if (itemLayout != null) {
            showItem(item);
        }
    }

    public void removeAllItems() {
        items.clear();
        if (itemLayout != null) {
            itemLayout.removeAllViews();
        }
    }

    /**
     * Throws IndexOutOfBoundsException unless index is from 0 to getChildItemCount() - 1.
     */
    public View getChildItemView(int index) {
        return items.get(index).view;
    }

    public int getChildItemCount() {
        return items.size();
    }

    private void showItem(ItemView item) {
        if (item.clickable) {
            item.view.setOnClickListener(itemClickListener);
        }
        itemLayout.addView(item.view);
    }

    /**
     * Inflates layoutRes under the bar and returns the whole. onBack null hides the back button.
     */
    View build(LayoutInflater inflater, int layoutRes, View.OnClickListener onItem, View.OnClickListener onBack) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflated with root as parent only to get LinearLayout params, then added by hand so the
        // bar is child 0.
        View bar = inflater.inflate(R.layout.sdk_action_bar, root, false);
        root.addView(bar);
        View back = bar.findViewById(R.id.sdk_action_bar_back);
        // A fragment's bar passes null here, so it shows no back button.
        if (onBack == null) {
            back.setVisibility(View.GONE);
        } else {
            back.setOnClickListener(onBack);
        }
        titleView = (TextView) bar.findViewById(R.id.sdk_action_bar_title);
        titleView.setText(title);
        itemLayout = (LinearLayout) bar.findViewById(R.id.sdk_action_bar_items);
        itemClickListener = onItem;
        for (ItemView item : items) {
            showItem(item);
        }
        // attachToRoot true appends the content after the bar, which is why the next line reads
        // child 1.
        inflater.inflate(layoutRes, root, true);
        View content = root.getChildAt(1);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        // Height 0 with weight 1 makes the content take all the height left below the bar.
        lp.height = 0;
        lp.weight = 1;
        return root;
    }
}
