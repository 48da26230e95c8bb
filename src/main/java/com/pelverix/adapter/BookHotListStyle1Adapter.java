/*
 * Hot-novel adapter that shows Book entries in the style 1 hot layout but reuses the general
 * BookListHolder. Its rows are therefore typed as AdapterEntity with BookListStatus rather than as
 * Book.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookListHolder;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;

/**
 * 热门小说 适配器
 */
public class BookHotListStyle1Adapter extends MyBaseAdapter<AdapterEntity,BookListStatus> {

	public BookHotListStyle1Adapter(Context context) {
		super(context);
	}

	@Override
	protected void onInitViewType() {
		// Book is the only registered class.
		addViewType(Book.class, R.layout.item_book_hot_style_1_layout);
	}

	@Override
	protected void onDestory() {

	}

	@Override
	protected BaseViewHolder<AdapterEntity,BookListStatus> onCreateViewHolder(View convertView, Context context) {
		return new BookListHolder(convertView,context);
	}

}
