/*
 * A ViewPager with one purchase page per chapter, each inflated from widget_buy_view and given the
 * book, the click listener and its chapter. Pages are built on demand and tracked by position
 * while attached. Selecting a page reports its chapter to the tab listener, and
 * updateGoldNumberForBuyView pushes a balance to the tracked pages.
 */
package com.pelverix.core.signlebuy;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

import java.util.List;

/**
 * 单章购买的翻页: 每个章节一页 BuyView (widget_buy_view), 翻到某章时通知 ListenerForTabChanged
 */
public class SignleBuyView extends ViewPager {

    /**
     * Position-to-page map of attached pages; entries are added in instantiateItem and removed in
     * destroyItem, so destroyed pages stop receiving gold updates.
     */
    private final SparseArray<BuyView> pages = new SparseArray<BuyView>();

    public SignleBuyView(Context context, final List<OnLineChapterInfo> chapters, final Book book, int startIndex,
                         final ListenerForClick clickListener, final ListenerForTabChanged tabListener) {
        super(context);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return chapters.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BuyView page = (BuyView) LayoutInflater.from(getContext()).inflate(R.layout.widget_buy_view, container, false);
                page.setBook(book);
                page.setClickListener(clickListener);
                page.setChapterInfo(chapters.get(position));
                container.addView(page);
                pages.put(position, page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pages.remove(position);
            }
        });
        // The start page is selected before the page listener is set, so onPageSelected does not
        // fire for startIndex; only later page changes reach the tab listener.
        setCurrentItem(startIndex);
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabListener.onChapterClick(chapters.get(position));
            }
        });
    }

    /** Shows the synced balance on every page made so far. */
    public void updateGoldNumberForBuyView(int goldNum) {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).updateUserGoldNubmer(goldNum);
        }
    }
}
