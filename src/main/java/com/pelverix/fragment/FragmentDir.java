/*
 * Shows the chapter directory of the book in the "data" argument, highlights and scrolls to the
 * chapter at "chapter_index", and returns a tapped chapter's index to the host as an OK result.
 * Two lists coexist: chapterList is what the list displays, while chapters holds the positions the
 * reader records. When their sizes differ, the conversions treat entries whose online info has
 * type 1 as present only in chapterList, and findSelectedPosition and toChapterPosition translate
 * between the two. Pulling from the top reloads with forceRefresh. Online books with a positive
 * score also show an auto-buy checkbox saved per book.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.adapter.ChapterInfoAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.holder.ChapterInfoStatus;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.ChapterInfoLoadTask;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FragmentDir extends SuperFragment implements
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        PullToRefreshListView.OnRefreshListener {
    @InjectView(R.id.act_book_dir_list_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_auto_buy_flag_layout)
    View autoBuyFlagLayout;

    @InjectView(R.id.act_book_buy_auto_buy_check_box)
    CheckBox autoBuyCheckBox;

    ChapterInfoAdapter adapter = null;
    /**
     * Recorded position from the "chapter_index" argument; getInt gives 0 when the argument is
     * missing.
     */
    private int chapterIndex = 0;
    Book book = null;
    /**
     * Recorded chapter list taken from the load task, set only after a non-empty load.
     */
    private List<ChapterInfo> chapters;

    /**
     * Displayed entries, index-aligned with the adapter.
     */
    private ArrayList<ChapterInfo> chapterList;

    @Override
    protected int getContentView() {
        return R.layout.fg_dir_book_mark_note;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.book = (Book) getArguments().get("data");
        this.chapterIndex = getArguments().getInt("chapter_index");
    }

    @Override
    public void onTopRefresh() {
        loadChapters(true);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returning false means nothing is loaded from the bottom.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ChapterInfoAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        loadChapters(false);

        // The listener is attached after setChecked, so restoring the stored flag does not write
        // it back. In the other branch no listener is attached at all.
        if (book.getBookType() == Book.BookType.ONLINE && book.getBookScore() > 0) {
            this.autoBuyFlagLayout.setVisibility(View.VISIBLE);
            boolean auto = PathUtil.isBuyFlagAuto(book.getBookID());
            this.autoBuyCheckBox.setChecked(auto);
            this.autoBuyCheckBox.setOnCheckedChangeListener(this);
        } else {
            this.autoBuyCheckBox.setChecked(false);
            this.autoBuyFlagLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 书籍本地存储
        PathUtil.saveBuyFlagAuto(book.getBookID(), isChecked);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.destory();
    }

    private void loadChapters(final boolean forceRefresh) {
        new ChapterInfoLoadTask(getActivity(), book, forceRefresh) {

            @Override
            protected void onSuccess(ArrayList<ChapterInfo> t) throws Exception {
                // A null or empty result leaves the current list and selection untouched. The
                // success toast appears only for a forced refresh.
                if (t != null && t.size() != 0) {
                    if (this.isRefresh()) {
                        ToastUtil.show(SupperApplication.getInstance(), "更新成功");
                    }
                    chapterList = t;
                    chapters = this.getChapters();
                    // The reading activity receives the recorded list for this book id.
                    BookReadingActivityNew.updateChapterList(book.getBookID(), chapters);
                    // The position is translated before the adapter is refilled so the highlight
                    // uses the display index; the clamping below affects only the scroll target.
                    int newIndex = findSelectedPosition(chapterIndex);
                    adapter.clearItems();
                    int i = 0;
                    for (ChapterInfo chapter : t) {
                        adapter.addItem(chapter, new ChapterInfoStatus(i == newIndex));
                        i++;
                    }
                    listView.setAdapter(adapter);
                    // The scroll position is clamped, so newIndex 12 on a 10-item list scrolls to
                    // 9.
                    if (newIndex >= t.size()) {
                        newIndex = t.size() - 1;
                    }
                    if (newIndex < 0) {
                        newIndex = 0;
                    }
                    listView.setSelection(newIndex);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The pull indicator is reset in onFinally for both initial and forced loads.
                listView.setTopRefreshComplete();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int pos = position - listView.getHeaderViewsCount();
        // Nothing is returned until a load has filled chapterList.
        if (chapterList == null) {
            return;
        }
        // The loop moves forward past entries of online type 1. Tapping index 2 when entry 2 has
        // type 1 and entry 3 does not selects 3. If every remaining entry has type 1, pos ends at
        // the list size.
        for (; pos < chapterList.size(); pos++) {
            ChapterInfo chapter = chapterList.get(pos);
            OnLineChapterInfo online = chapter.getOnLineChapterInfo();
            if (online != null && online.getType() == 1) {
                continue;
            } else {
                break;
            }
        }
        Intent i = new Intent();
        // The host reads the recorded position from the "index" extra of an ACTION_BOOK_DIR
        // intent.
        i.putExtra("index", toChapterPosition(pos));
        i.setAction("ACTION_BOOK_DIR");
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();

    }

    /**
     * list中的position和记录的位置不一样
     */
    private int findSelectedPosition(int pos) {
        // With equal sizes the two lists share indices. Otherwise the chapter at pos in chapters
        // is searched for from pos onward in chapterList: pos 3 with one extra displayed entry
        // before it matches at 4. With no match, pos comes back unchanged.
        if (chapters == null || chapterList == null || chapters.size() == chapterList.size()) {
            return pos;
        }
        ChapterInfo info = chapters.get(pos);
        for (int i = pos; i < chapterList.size(); i++) {
            if (info.isSameChapter(chapterList.get(i))) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * 将list中的position转换为记录的position
     */
    private int toChapterPosition(int pos) {
        if (chapters == null || chapterList == null || chapters.size() == chapterList.size()) {
            return pos;
        }
        // Each type-1 entry at indices 0 through pos lowers the result by one, so pos 4 with a
        // type-1 entry at index 1 gives 3. The result is floored at 0.
        int position = pos;
        for (int i = 0; i <= pos && i < chapterList.size(); i++) {
            position = chapterList.get(i).getOnLineChapterInfo().getType() == 1 ? position - 1 : position;
        }
        if (position < 0) {
            position = 0;
        }
        return position;
    }
}
