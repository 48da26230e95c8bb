/*
 * Pulling down from the top slides a hidden header into view, and releasing it once it is fully
 * shown calls onTopRefresh. When scrolling stops with the footer visible, onBottomRefresh is asked
 * to load more, and the footer text shows while it does. Each refresh stays locked until the
 * matching setTopRefreshComplete or setBottomRefreshComplete call. The list is its own scroll
 * listener.
 */
package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;

/**
 * A ListView that asks its listener for a refresh when pulled down from the top (a header line
 * shows the state) and for the next page when scrolled to the end (a footer line shows it).
 * Its header counts in getHeaderViewsCount().
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {

        void onTopRefresh();

        /** Starts loading the next page; false when there is nothing more to load. */
        boolean onBottomRefresh();
    }

    private final LinearLayout header;
    private final TextView headerText;
    private final TextView footerText;
    private final int headerHeight;
    private OnRefreshListener listener;
    /**
     * -1 means no pull is being tracked.
     */
    private float downY = -1;
    private boolean topRefreshing;
    private boolean bottomRefreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Header and footer lines are both 50 dp tall.
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        headerText = hintView(context, "下拉刷新");
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // A negative top padding equal to the header's height hides it above the list until it is
        // pulled.
        header.setPadding(0, -headerHeight, 0, 0);
        // The header is not selectable and counts in getHeaderViewsCount.
        addHeaderView(header, null, false);
        LinearLayout footer = new LinearLayout(context);
        footerText = hintView(context, "正在加载...");
        footerText.setVisibility(View.GONE);
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        addFooterView(footer, null, false);
        // super is called so the list registers itself as its own scroll listener.
        super.setOnScrollListener(this);
    }

    private static TextView hintView(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(context.getResources().getColor(R.color.sdk_list_hint));
        tv.setText(text);
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called after onTopRefresh, or every later pull is ignored.
     */
    public void setTopRefreshComplete() {
        topRefreshing = false;
        header.setPadding(0, -headerHeight, 0, 0);
        headerText.setText("下拉刷新");
    }

    /**
     * Must be called after a true onBottomRefresh, or no further page is asked for.
     */
    public void setBottomRefreshComplete() {
        bottomRefreshing = false;
        footerText.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a top refresh runs, or with no listener, touches go straight to the list.
        if (listener != null && !topRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull only counts when it starts with the first row showing.
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that reaches the top midway starts tracking from that point.
                    if (downY < 0 && getFirstVisiblePosition() == 0) {
                        downY = ev.getY();
                    }
                    // The header follows half the finger's travel: with headerHeight 150 px, a 240
                    // px drag gives pull 120 and padding −30 (still partly hidden), while a 400 px
                    // drag gives pull 200 and padding 50 and changes the hint; padding is capped
                    // at +headerHeight.
                    int pull = downY < 0 ? 0 : (int) (ev.getY() - downY) / 2;
                    if (pull > 0) {
                        header.setPadding(0, Math.min(pull, 2 * headerHeight) - headerHeight, 0, 0);
                        headerText.setText(pull >= headerHeight ? "松开刷新" : "下拉刷新");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A top padding of 0 or more means pull reached headerHeight, so releasing
                    // starts the refresh; otherwise the header is hidden again.
                    if (downY >= 0 && header.getPaddingTop() >= 0) {
                        topRefreshing = true;
                        header.setPadding(0, 0, 0, 0);
                        headerText.setText("正在刷新...");
                        listener.onTopRefresh();
                    } else {
                        header.setPadding(0, -headerHeight, 0, 0);
                    }
                    downY = -1;
                    break;
            }
        }
        // Every event is still passed on, so the list scrolls normally during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this needs at least one real row and the
        // footer as the last visible item; a false from onBottomRefresh leaves the footer hidden.
        if (scrollState == SCROLL_STATE_IDLE && listener != null && !bottomRefreshing
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1 && listener.onBottomRefresh()) {
            bottomRefreshing = true;
            footerText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
