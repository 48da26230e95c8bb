/*
 * Shows either a shelf group or a book, choosing its views by the layout it was built on. If the
 * group-name view exists, the book views stay null; otherwise the constructor looks up cover,
 * title, author and checkbox. Each bind then branches on the data's runtime type, so a BookGroup
 * must reach a group-layout holder and a Book must reach a book-layout holder.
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
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.ImageLoaderUtil;

/**
 * A shelf group row (item_special_book_add_by_shelf_group: name and book count) or a book row
 * (item_book_list) checked when selected.
 */
public class SpecialBookAddByShelfHolder extends BaseViewHolder<AdapterEntity, CommonStatus> {

    private final TextView groupView;
    private ImageView coverView;
    private TextView titleView;
    private TextView authorView;
    private CheckBox checkBox;

    public SpecialBookAddByShelfHolder(View convertView, Context context) {
        super(convertView, context);
        groupView = (TextView) convertView.findViewById(R.id.item_sbabs_group_name);
        // A missing group view means a book layout, which is why only then are the four book views
        // looked up.
        if (groupView == null) {
            coverView = (ImageView) convertView.findViewById(R.id.item_book_list_iv);
            titleView = (TextView) convertView.findViewById(R.id.item_book_list_title);
            authorView = (TextView) convertView.findViewById(R.id.item_book_list_author);
            checkBox = (CheckBox) convertView.findViewById(R.id.item_book_list_cb);
        }
    }

    @Override
    public void bindData(AdapterItem<AdapterEntity, CommonStatus> item, int position) {
        if (item.getData() instanceof BookGroup) {
            BookGroup group = (BookGroup) item.getData();
            // The count uses full-width parentheses, so a group "Novels" holding 3 books reads
            // "Novels（3）".
            groupView.setText(group.getGroupName() + "（" + group.getBookCount() + "）");
            // Group rows return here and never touch the checkbox or the state.
            return;
        }
        Book book = (Book) item.getData();
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        // The checkbox is made visible on every book bind, and its check follows the CommonStatus
        // selected flag.
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(item.getState().isSelected());
        ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, coverView);
    }
}
