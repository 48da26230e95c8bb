/*
 * Pages through advert images for a `ViewPager`, one `fg_advert` style view per
 * `AdvertLocationItem`. `instantiateItem` folds the page index onto the item list and reuses a
 * cached view for that item. It loads the cover image, attaches the view to the container and
 * installs a click listener that opens the advert. `destroyItem` does nothing, so cached views
 * outlive their pages.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.pelverix.R;
import com.pelverix.fragment.AdvertFragment;
import com.pelverix.http.HttpService;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;

public class ImageAdapter extends PagerAdapter {

	List<AdvertLocationItem> items;

	/**
	 * Keyed by the folded item index, not by pager position, so each item keeps one view for the
	 * life of the adapter.
	 */
	SparseArray<View> viewCache = new SparseArray<View>();

	int layoutId = R.layout.fg_advert;

	public ImageAdapter(List<AdvertLocationItem> items) {
		this.items = items;
	}
	
	public ImageAdapter(List<AdvertLocationItem> items,int layoutId) {
		this.items = items;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Works because `instantiateItem` returns the page view itself as the key object.
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views are cached and reused; they are detached in instantiateItem.
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Folds larger positions back onto the list, for example size 3 and position 7 give index
		// 1. An empty list makes the modulo throw `ArithmeticException`.
		position = (position % items.size());
		if (position < 0) {
			position = 0;
		}

		AdvertLocationItem item = items.get(position);

		View view = viewCache.get(position);

		if (view == null) {
			view = LayoutInflater.from(container.getContext()).inflate(layoutId,
					null);
			viewCache.put(position, view);
		}

		ViewParent parent = view.getParent();
		// Because `destroyItem` never detaches views, a cached view may still be inside the
		// container, and adding a child that has a parent throws. It is therefore removed first.
		if (parent != null) {
			ViewGroup parentGroup = ((ViewGroup) parent);
			parentGroup.removeView(view);
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.fg_advert_iv);

		ImageLoaderUtil.displayAdvertCover(HttpService.toFullUrl(item.getCoverUrl()), item, imageView);
		container.addView(view);
		// The listener is replaced on each call, so it always refers to the item at the folded
		// index.
		view.setOnClickListener(new AdvertClick(item, container.getContext()));
		return view;
	}

	private class AdvertClick implements View.OnClickListener {

		private AdvertLocationItem item;
		private Context context;

		public AdvertClick(AdvertLocationItem item, Context context) {
			super();
			this.item = item;
			this.context = context;
		}

		@Override
		public void onClick(View view) {
			// Opens the advert with the context of the pager that created the page.
			AdvertFragment.openAdvert(item, context);
		}

	}

}
