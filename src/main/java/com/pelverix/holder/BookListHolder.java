/*
 * Binds a book row or a native ad row into the same views and, in edit mode, turns a tap into a
 * selection toggle. bindData fills the title, author, description, tag and cover from an AdModel's
 * NativeADDataRef or from a Book. It then reads the row's BookListStatus to show the check box and
 * to decide whether the row handles its own clicks. onClick flips the selected flag on the row's
 * status object, updates the box and reports the tap through notifyStateChanged.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelverix.R;
import com.pelverix.model.AdModel;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * A book row (item_book_list, item_book_hot_style_1_layout), or a native ad row (AdModel). In
 * edit mode the check box shows and a tap on the row selects the book and tells the row's listener.
 */
public class BookListHolder extends BaseViewHolder<AdapterEntity, BookListStatus> implements View.OnClickListener
{
    private final ImageView coverView;
    private final TextView titleView;
    private final TextView authorView;
    private final TextView descView;
    private final TextView tagView;
    private final CheckBox checkBox;
    /**
     * Kept from the last bind so onClick can reach the row's status.
     */
    private AdapterItem<AdapterEntity, BookListStatus> item;

    public BookListHolder(View convertView, Context context)
    {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_book_list_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_book_list_title);
        authorView = (TextView) convertView.findViewById(R.id.item_book_list_author);
        descView = (TextView) convertView.findViewById(R.id.item_book_list_desc);
        tagView = (TextView) convertView.findViewById(R.id.item_book_list_tag);
        checkBox = (CheckBox) convertView.findViewById(R.id.item_book_list_cb);
    }

    @Override
    public void bindData(AdapterItem<AdapterEntity, BookListStatus> item, int position)
    {
        this.item = item;
        // AdModel is tested first, and any other data is cast to Book.
        if (item.getData() instanceof AdModel)
        {
            NativeADDataRef ad = ((AdModel) item.getData()).getAdDataRef();
            titleView.setText(ad.getTitle());
            // Ads have no author, so the field is cleared to stop a recycled row from keeping a
            // book's author.
            authorView.setText("");
            descView.setText(ad.getDesc());
            // The "广告" (ad) tag always shows on ads, while the "VIP" tag shows only on VIP books.
            tagView.setText("广告");
            tagView.setVisibility(View.VISIBLE);
            // Ad images go straight to Universal Image Loader; book covers go through
            // ImageLoaderUtil.
            ImageLoader.getInstance().displayImage(ad.getImgUrl(), coverView);
        }
        else
        {
            Book book = (Book) item.getData();
            titleView.setText(book.getBookTitle());
            authorView.setText(book.getBookAuthor());
            descView.setText(book.getBookDesc());
            tagView.setText("VIP");
            tagView.setVisibility(book.isVip() ? View.VISIBLE : View.GONE);
            ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, coverView);
        }
        BookListStatus state = item.getState();
        // A null status counts as not editing.
        boolean edit = state != null && state.isEditMode();
        checkBox.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Checked only in edit mode, so a selected flag left over from editing is not shown
        // outside it.
        checkBox.setChecked(edit && state.isSelected());
        // outside edit mode the row leaves the tap to the list's item click (open the book)
        convertView.setOnClickListener(edit ? this : null);
        // setOnClickListener(this) makes the row clickable and setting null does not undo that, so
        // clickable is reset explicitly; otherwise the row would consume taps and the list's item
        // click would never fire.
        convertView.setClickable(edit);
    }

    @Override
    public void onClick(View v)
    {
        BookListStatus state = item.getState();
        // Runs only in edit mode, where the listener is set and the status is non-null; the flag
        // changes on the status object itself, so the selection survives rebinds.
        state.setSelected(!state.isSelected());
        checkBox.setChecked(state.isSelected());
        // The listener is told after the flag has changed, so it reads the new selection.
        item.notifyStateChanged(v);
    }
}
