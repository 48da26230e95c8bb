/*
 * Shows one search suggestion, which is a Book, a LenovoAddressItem or a StringItem. Each bind
 * picks the main text by the data's runtime type. The author line is shown only for a book and is
 * removed from the layout otherwise.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.LenovoAddressItem;
import com.pelverix.model.StringItem;

/** A search suggestion (item_book_search_lenovo): a keyword, a book (title and author) or an address. */
public class BookSearchLenovoHolder extends BaseViewHolder<AdapterEntity, Void>
{
    private final TextView textView;
    private final TextView authorView;

    public BookSearchLenovoHolder(View convertView, Context context)
    {
        super(convertView, context);
        textView = (TextView) convertView.findViewById(R.id.item_book_search_lenovo_tv);
        authorView = (TextView) convertView.findViewById(R.id.item_book_search_lenovo_author);
    }

    @Override
    public void bindData(AdapterItem<AdapterEntity, Void> item, int position)
    {
        AdapterEntity data = item.getData();
        // This stays null unless the data is a Book, and that null later hides the author view.
        String author = null;
        if (data instanceof Book)
        {
            textView.setText(((Book) data).getBookTitle());
            author = ((Book) data).getBookAuthor();
        }
        else if (data instanceof LenovoAddressItem)
        {
            textView.setText(((LenovoAddressItem) data).getName());
        }
        else
        {
            // Any data that is neither a Book nor a LenovoAddressItem must be a StringItem, or
            // this cast throws ClassCastException.
            textView.setText(((StringItem) data).getStr());
        }
        authorView.setText(author);
        // The visibility is reset on every bind, so a reused row that showed a book's author hides
        // it again for a keyword or an address.
        authorView.setVisibility(author == null ? View.GONE : View.VISIBLE);
    }
}
