/*
 * Shows one book review or one book request at the top of a pull-to-refresh list, with its replies
 * paged below and an input bar for replying, praising and inserting 《》 marks. The launching
 * Intent's action picks the mode: onActionBarCreate is the only place that reads the "data" extra,
 * and initHeader and loadPage depend on it having run before them. Tasks share state through
 * fields: loading blocks overlapping page loads, pageIndex holds the last page actually shown, and
 * replyTargetId holds the reply being answered until a send ends. Reviews that carry a book title
 * also get a book card with collect, free-read/open and details actions, backed by lookup,
 * download and favourite tasks.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookClubSpecialDetailsAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.BookComment;
import com.pelverix.model.BookCommentReply;
import com.pelverix.model.Praise;
import com.pelverix.model.SeekBook;
import com.pelverix.model.SeekBookReply;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookCollectTask;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.BookListByIdsTask;
import com.pelverix.task.LoadReviewImportedBookList;
import com.pelverix.task.MyFavoritesBooksLoadTask;
import com.pelverix.task.bookclub.BookClubGetPraiseTask;
import com.pelverix.task.bookclub.BookClubPraiseTask;
import com.pelverix.task.bookclub.BookClubReplyTask;
import com.pelverix.task.bookclub.BookCommentReplyTask;
import com.pelverix.task.bookclub.RequestType;
import com.pelverix.task.bookclub.SeekBookReplyTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.util.SpannableStringUtil;
import com.pelverix.widget.ExpandableSpanTextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 书蝉会话详情Activity
 */
public class BookClubSpecialDetailsActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
    /**
     * Action 求书详情
     */
    private static final String ACTION_SEEK_BOOK = "seek_book";

    /**
     * Action 书籍点评详情
     */
    private static final String ACTION_COMMENT = "comment";

    /**
     * Action 我的点评详情
     */
    private static final String ACTION_MY_COMMENT = "my_comment";


    /**
     * 创建 求书 详情Activity Inten
     */
    public static Intent createSeekBookIntent(Context context, SeekBook seekBook) {
        // The SeekBook goes into the Bundle under "data", the key onActionBarCreate reads back. No
        // "bookTitle" extra is set, so the action bar keeps the default request-board title.
        Intent intent = new Intent(context, BookClubSpecialDetailsActivity.class);
        intent.setAction(ACTION_SEEK_BOOK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", seekBook);
        intent.putExtras(bundle);
        return intent;
    }


    /**
     * 创建　书籍点评　详情Activity　Intent
     */
    public static Intent createCommentIntent(Context context, BookComment data, String bookTitle) {
        // The title is passed separately because onActionBarCreate shows it as the action bar
        // title in review mode. The review itself goes under the shared "data" key.
        Intent intent = new Intent(context, BookClubSpecialDetailsActivity.class);
        intent.putExtra("bookTitle", bookTitle);
        intent.setAction(ACTION_COMMENT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * 创建 我的点评　详情Activity Intent
     */
    public static Intent createMyCommentIntent(Context context, BookComment data) {
        // Unlike createCommentIntent, this takes the title from the review itself, so data must
        // not be null. Under this action loadPage targets getCommentId when it is non-empty, and
        // falls back to getBookCommentsID otherwise.
        Intent intent = new Intent(context, BookClubSpecialDetailsActivity.class);
        intent.putExtra("bookTitle", data.getBookTitle());
        intent.setAction(ACTION_MY_COMMENT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * These fields are filled by RoboGuice from the layout named in getContentView. The header's
     * own views are looked up later, in initHeader.
     */
    @InjectView(R.id.act_bcsd_layout_container)
    View layoutContainer;

    /**
     * This view becomes visible only when the first page of replies fails. A click on it reloads
     * page 1 with the progress dialog.
     */
    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;
    @InjectView(R.id.act_bcsd_list)
    PullToRefreshListView listView;
    /**
     * setReplyHint clears this field and changes its hint whenever a reply target is chosen.
     */
    @InjectView(R.id.act_bcsd_search_txt_new)
    EditText replyEditText;
    /**
     * The praise button is disabled and shows the praised image once loadPage or a successful
     * praise finds that the current user has praised the target.
     */
    @InjectView(R.id.act_bcsd_praise_iv)
    ImageView praiseImageView;
    /**
     * The 《》 button and the send button are visible only while the praise button is hidden.
     * updateInputVisibility switches between the two groups.
     */
    @InjectView(R.id.act_bcsd_book_label)
    TextView bookLabelView;
    @InjectView(R.id.act_bcsd_send_reply)
    TextView sendReplyView;

    /**
     * 对应适配器
     */
    private BookClubSpecialDetailsAdapter adapter;

    /**
     * 数据。点评或者求书实例对象。
     */
    private Serializable data;

    /**
     * 书籍ID
     */
    private String bookId;

    /**
     * 点评或求书的ID
     */
    private String targetId;

    /**
     * 回复目标ID
     */
    private String replyTargetId;

    /**
     * 收藏按钮
     */
    private TextView collectView;

    /**
     * 免费试读按钮
     */
    private TextView freeReadView;

    /**
     * 回复数目提示
     */
    private TextView replyCountView;

    /**
     * 回复内容为空的时候提示
     */
    private TextView emptyView;

    /**
     * 点赞图标容器
     */
    private LinearLayout praiseContainer;

    /**
     * 点赞数文字显示
     */
    private TextView praiseTextView;

    /**
     * 详情显示
     */
    private View detailView;


    /**
     * 当前页码
     */
    private int pageIndex = 1;
    /**
     * 是否正在读取请求，如果是，就不能带起另外一次读取
     */
    private boolean loading = false;

    /**
     * 赞的数目
     */
    private int praiseCount = 0;

    /**
     * 回复数目
     */
    private int replyCount = 0;

    /**
     * 上次键盘高度
     */
    private int lastKeyboardHeight = 0;

    /**
     * Every reply row is added with this listener. When a row reports a state change, its status
     * values are ignored. The reply is aimed at the person that row itself answered, using
     * getReplyNickName and the floor id. prepareReply, by contrast, aims at the row's own author
     * and id.
     */
    private OnAdapterItemStateChangeListener<AdapterEntity, Void> replyItemStateListener =
            new OnAdapterItemStateChangeListener<AdapterEntity, Void>() {
                @Override
                public void onStateChanged(AdapterItem<AdapterEntity, Void> item, View convertView, int... status) {
                    if (item != null) {
                        AdapterEntity adapterEntity = item.getData();
                        // If the entity is neither reply type, the hint stays plain "回复" and
                        // replyTargetId keeps whatever value it already had.
                        String hint = "回复";
                        if (adapterEntity instanceof BookCommentReply) {
                            BookCommentReply bookCommentReply = (BookCommentReply) adapterEntity;
                            hint = "回复：" + bookCommentReply.getReplyNickName();
                            // This floor id becomes the parent of the next reply. sendReply's
                            // onFinally clears it after each attempt, whether it succeeds or not.
                            replyTargetId = bookCommentReply.getFloorReplyId();
                        } else if (adapterEntity instanceof SeekBookReply) {
                            SeekBookReply seekBookReply = (SeekBookReply) adapterEntity;
                            hint = "回复：" + seekBookReply.getReplyNickName();
                            replyTargetId = seekBookReply.getFloorPostReplyId();
                        }
                        setReplyHint(hint);
                    }
                }
            };

    /**
     * 是否导入
     */
    private boolean imported = false;

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_special_details;
    }


    /**
     * initHeader needs data from onActionBarCreate and creates the header TextViews that later
     * calls write to. It runs before the adapter is attached, so the header is already in place at
     * that point. The first load passes isFirst true so the progress dialog shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseViews();
        initHeader();
        adapter = new BookClubSpecialDetailsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        praiseImageView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        bookLabelView.setOnClickListener(this);
        sendReplyView.setOnClickListener(this);
        loadPage(1, true);
        registerKeyboardListener();
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // This is the only assignment of data. Seek-book mode keeps the default title. Both review
        // modes use the "bookTitle" extra, which is null if the Intent lacks it.
        data = getIntent().getSerializableExtra("data");
        String action = getIntent().getAction();
        String title = "书荒互助";
        if (ACTION_COMMENT.equals(action) || ACTION_MY_COMMENT.equals(action)) {
            title = getIntent().getStringExtra("bookTitle");
        }
        return new ActionBarMenu(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is created in onCreate, so the null check only matters if the Activity is
        // destroyed before that point.
        if (adapter != null) {
            adapter.destory();
        }
    }

    /**
     * 设置列表头的View相关属性
     */
    private void initHeader() {
        // With no data, nothing is inflated and no list header is added. The header-related fields
        // then stay null.
        if (data != null) {
            SpannableStringUtil spannableStringUtil = new SpannableStringUtil(this);
            View headerView = layoutInflater.inflate(R.layout.act_book_club_special_list_header, null);
            ExpandableSpanTextView contentTextView = (ExpandableSpanTextView) headerView.findViewById(R.id.act_bcsl_content);
            CircleImageView userIconView = (CircleImageView) headerView.findViewById(R.id.act_bcsl_icon);
            TextView userNameView = (TextView) headerView.findViewById(R.id.act_bcsl_user_name);
            TextView signView = (TextView) headerView.findViewById(R.id.act_bcsl_sign);
            TextView dateView = (TextView) headerView.findViewById(R.id.act_bcsl_date);
            replyCountView = (TextView) headerView.findViewById(R.id.act_bcsl_reply_count_number);
            emptyView = (TextView) headerView.findViewById(R.id.act_bcsl_data_is_empty);
            RatingBar ratingBar = (RatingBar) headerView.findViewById(R.id.act_bcsl_rating);
            praiseContainer = (LinearLayout) headerView.findViewById(R.id.act_bcsl_praise_ll);
            praiseTextView = (TextView) headerView.findViewById(R.id.act_bcsl_praise_text);
            detailView = headerView.findViewById(R.id.act_bcsl_detail);
            // The date stays 0 when data is neither a BookComment nor a SeekBook.
            long date = 0;
            if (data instanceof BookComment) {
                signView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.VISIBLE);
                BookComment bookComment = (BookComment) data;
                // bookId is set only for reviews. In seek mode it stays null, so the collect,
                // free-read and imported-status paths all skip on their empty checks.
                bookId = bookComment.getBookId();
                userNameView.setText(bookComment.getNickName());
                // The stored rating is halved for the star bar. For example, a rating of 7 shows
                // as 3.5 stars.
                ratingBar.setRating(bookComment.getBookRating() / 2.0f);
                spannableStringUtil.setHighlightText(bookComment.getBookComments(), null, null, contentTextView);
                // praiseCount must be set before loadPraises, because loadPraises reads the field
                // to decide whether to fetch anything and what text to show.
                praiseCount = bookComment.getPraiseCount();
                replyCount = bookComment.getReplyCount();
                replyCountView.setText(buildReplyCountText(replyCount));
                String postReplyId = bookComment.getCommentId();
                // Review praises are keyed by the comment id when it is non-empty, and by the
                // book-comments id otherwise. isSeek false selects the review variant of the task.
                loadPraises((postReplyId == null || "".equals(postReplyId)) ? bookComment.getBookCommentsID() : postReplyId, false);
                date = bookComment.getBookCommentsDate();
                String bookTitle = bookComment.getBookTitle();
                // The book card appears only for reviews with a non-empty title. freeReadView and
                // collectView are assigned only here, so in every other case onClick's comparisons
                // against them never match.
                if (StringUtil.isNotEmpty(bookTitle)) {
                    detailView.setVisibility(View.VISIBLE);
                    freeReadView = (TextView) headerView.findViewById(R.id.act_bcsl_review_free);
                    collectView = (TextView) headerView.findViewById(R.id.act_bcsl_review_collect);
                    detailView.setOnClickListener(this);
                    freeReadView.setOnClickListener(this);
                    collectView.setOnClickListener(this);
                    ImageView bookCoverView = (ImageView) headerView.findViewById(R.id.act_bcsl_review_book_cover);
                    TextView bookTitleView = (TextView) headerView.findViewById(R.id.act_bcsl_review_book_title);
                    TextView bookAuthorView = (TextView) headerView.findViewById(R.id.act_bcsl_review_book_author);
                    bookTitleView.setText(bookTitle);
                    bookAuthorView.setText("作者：" + bookComment.getBookAuthor());
                    String cover = bookComment.getBookCoverURL();
                    if (StringUtil.isNotEmpty(cover)) {
                        ImageLoaderUtil.displayImage(cover, bookComment.getBookId(), bookCoverView, R.drawable.ic_book_default);
                    } else {
                        bookCoverView.setImageResource(R.drawable.ic_book_default);
                    }
                    // Both calls write to the book card views found just above, so they must come
                    // after those lookups.
                    updateCollectText();
                    loadImportedStatus(this);
                } else {
                    detailView.setVisibility(View.GONE);
                }
                String iconURL = bookComment.getUserIconURL();
                if (StringUtil.isNotEmpty(iconURL)) {
                    // The icon URL also serves as the image loader's cache key.
                    ImageLoaderUtil.displayImage(iconURL, iconURL, userIconView, R.drawable.ic_user_default);
                } else {
                    userIconView.setImageResource(R.drawable.ic_user_default);
                }
            } else if (data instanceof SeekBook) {
                // Book requests have no book card and no rating. Instead they show the poster's
                // signature line.
                detailView.setVisibility(View.GONE);
                signView.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.GONE);
                SeekBook seekBook = (SeekBook) data;
                userNameView.setText(seekBook.getNickName());
                spannableStringUtil.setHighlightText(seekBook.getIntro(), null, null, contentTextView);
                replyCount = seekBook.getReplyCount();
                replyCountView.setText(buildReplyCountText(replyCount));
                String userIntro = seekBook.getUserIntro();
                // An empty user intro is replaced by a fixed default signature.
                if (StringUtil.isEmpty(userIntro)) {
                    signView.setText("书香云集，为乐趣而读。");
                } else {
                    signView.setText(userIntro);
                }
                praiseCount = seekBook.getPraiseCount();
                // Request praises are keyed by the post id, with isSeek true.
                loadPraises(seekBook.getPostId(), true);
                date = seekBook.getAddTime();
                String iconURL = seekBook.getUserIconURL();
                if (StringUtil.isNotEmpty(iconURL)) {
                    ImageLoaderUtil.displayImage(iconURL, iconURL, userIconView, R.drawable.ic_user_default);
                } else {
                    userIconView.setImageResource(R.drawable.ic_user_default);
                }
            }
            SpannableStringUtil.setDateText(date, dateView);
            // Tapping a book-title span inside the content opens BookListActivity for that title.
            // Generic highlights are ignored.
            contentTextView.setOnHighlightTextListener(new ExpandableSpanTextView.OnHighlightTextListener() {
                @Override
                public void onHighlight(String text, String action) {

                }

                @Override
                public void onBookTitleClick(String bookTitle) {
                    startActivity(BookListActivity.newIntent(BookClubSpecialDetailsActivity.this, bookTitle));

                }
            });
            listView.addHeaderView(headerView);
        }
    }

    /**
     * This method also toggles emptyView as a side effect, so it needs the header views to exist.
     * For example, 5 gives "回复（5）" and hides the empty hint. A count of 0 or below gives plain
     * "回复" and shows the hint.
     */
    private String buildReplyCountText(int replyCount) {
        String replyCountText;
        if (replyCount > 0) {
            replyCountText = "回复（" + replyCount + "）";
            emptyView.setVisibility(View.GONE);
        } else {
            replyCountText = "回复";
            emptyView.setVisibility(View.VISIBLE);
        }
        return replyCountText;
    }

    /**
     * 加载点赞信息
     *
     * @param postReplyId
     */
    private void loadPraises(String postReplyId, boolean isSeek) {
        // When praiseCount is 0 or less, no task runs and the praise text and avatars are left as
        // they are.
        if (praiseCount > 0) {
            String praiseText = null;
            // More than three praises get a "等" prefix. For example, 5 gives "等5人觉得赞", while 2
            // gives "2人觉得赞".
            if (praiseCount > 3) {
                praiseText = "等" + praiseCount + "人觉得赞";
            } else {
                praiseText = praiseCount + "人觉得赞";
            }
            praiseTextView.setText(praiseText);
            new BookClubGetPraiseTask(this, postReplyId, isSeek) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    List<Praise> praises = (List<Praise>) data;
                    showPraises(praises);
                }

                @Override
                protected boolean isShowProgress() {
                    return false;
                }


                protected void showPraises(List<Praise> praises) throws Exception {
                    // The base onSuccess is called from here, after the cast in the overridden
                    // onSuccess, so the task's own success handling still runs.
                    super.onSuccess(praises);
                    if (praises != null && praises.size() != 0) {
                        // Old avatars are removed before new ones are added, so reloading after a
                        // praise does not duplicate them. A null or empty list leaves the existing
                        // avatars in place.
                        praiseContainer.removeAllViews();
                        for (Praise praise : praises) {
                            CircleImageView circleImageView = (CircleImageView) BookClubSpecialDetailsActivity.this.layoutInflater.inflate(R.layout.layout_circle_image, null);
                            praiseContainer.addView(circleImageView);
                            // Each avatar is a 32dp square with a 10dp right margin. The params
                            // are read after addView because the view was inflated with no parent
                            // and only gets LinearLayout params from the container.
                            int width = ScreenUtil.dip2px(BookClubSpecialDetailsActivity.this, 32);
                            int margin = ScreenUtil.dip2px(BookClubSpecialDetailsActivity.this, 10);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) circleImageView.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = width;
                            layoutParams.rightMargin = margin;
                            circleImageView.setLayoutParams(layoutParams);
                            String userIconURL = praise.getUserIconURL();
                            if (StringUtil.isNotEmpty(userIconURL)) {
                                // The praising user's id is the image cache key here.
                                ImageLoaderUtil.displayImage(userIconURL, praise.getUserId(), circleImageView, R.drawable.ic_user_default);
                            } else {
                                circleImageView.setImageResource(R.drawable.ic_user_default);
                            }
                        }
                    }
                }
            }.execute();
        }
    }


    private void loadPage(int pageIndex, boolean isFirst) {
        // While a reply load is in flight, the whole call is skipped, including the praise-button
        // refresh. The pageIndex parameter shadows the field. The field changes only when a
        // non-empty page arrives.
        if (!loading) {
            if (isFirst) {
                // The dialog is closed in the reply task's onFinally, or at once when targetId is
                // empty.
                showProgressDialog("");
            }
            if (ACTION_MY_COMMENT.equals(getIntent().getAction())) {
                BookComment bookComment = (BookComment) data;
                String replyId = bookComment.getCommentId();
                // targetId is recomputed on every load. It is used for reply paging, for praising,
                // and by sendReply.
                targetId = StringUtil.isNotEmpty(replyId) ? replyId : bookComment.getBookCommentsID();
                loadCommentReplies(pageIndex);
            } else if (ACTION_COMMENT.equals(getIntent().getAction())) {
                BookComment bookComment = (BookComment) data;
                // Plain review mode always targets the book-comments id, even when a comment id is
                // present.
                targetId = bookComment.getBookCommentsID();
                loadCommentReplies(pageIndex);
            } else if (ACTION_SEEK_BOOK.equals(getIntent().getAction())) {
                SeekBook seekBook = (SeekBook) data;
                targetId = seekBook.getPostId();
                loadSeekBookReplies(pageIndex);
            }

            // The praise button state is refreshed only for a logged-in user, based on
            // BookClubPraiseTask.isPraised for the current target. Without a user id it keeps its
            // current look and enabled state.
            String userId = ShareRefrenceUtil.getUser() == null ? null : ShareRefrenceUtil.getUser().getUserID();
            if (!StringUtil.isEmpty(userId)) {
                if (BookClubPraiseTask.isPraised(userId, targetId)) {
                    praiseImageView.setEnabled(false);
                    praiseImageView.setImageResource(R.drawable.book_club_big_praised);
                } else {
                    praiseImageView.setEnabled(true);
                    praiseImageView.setImageResource(R.drawable.book_club_big_praise);
                }
            }
        }
    }

    @Override
    public void onTopRefresh() {
        // A top refresh reloads page 1 without the dialog. A non-empty result clears the list
        // before refilling it.
        loadPage(1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        // The next page is requested only when the item count is a non-zero multiple of 10, i.e.
        // the last page looked full. For example, 20 items with pageIndex 2 requests page 3, while
        // 23 items returns false and requests nothing.
        if (adapter != null && adapter.getCount() >= 10 && adapter.getCount() % 10 == 0) {
            loadPage(pageIndex + 1, false);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // List positions include header rows. With one header, position 3 maps to adapter item
            // 2. Taps on the header itself are ignored.
            int headerCount = listView.getHeaderViewsCount();
            if (position >= headerCount) {
                AdapterEntity adapterEntity = adapter.getItem(position - headerCount).getData();
                /*
         * 准备回复
         */
                prepareReply(adapterEntity);
            }
        }
    }

    /**
     * 准备回复
     *
     * @param adapterEntity
     */
    private void prepareReply(AdapterEntity adapterEntity) {
        // A tapped row aims the reply at that reply's own author, using getNickName and the
        // reply's own id.
        if (adapterEntity != null) {
            String hint = "回复";
            if (adapterEntity instanceof BookCommentReply) {
                BookCommentReply bookCommentReply = (BookCommentReply) adapterEntity;
                hint = "回复：" + bookCommentReply.getNickName();
                replyTargetId = bookCommentReply.getReplyId();
            } else if (adapterEntity instanceof SeekBookReply) {
                SeekBookReply seekBookReply = (SeekBookReply) adapterEntity;
                hint = "回复：" + seekBookReply.getNickName();
                replyTargetId = seekBookReply.getPostReplyId();
            }
            setReplyHint(hint);
        }
    }

    /**
     * 设置提示信息
     *
     * @param hint
     */
    private void setReplyHint(String hint) {
        // Choosing a new target discards any draft text before showing the keyboard.
        replyEditText.setText("");
        replyEditText.setHint(hint);
        showKeyBoard(replyEditText);
    }

    /**
     * 插入书名标记符号
     */
    private void insertBookTitleMark() {
        // 《》 is inserted at the cursor and the cursor is placed between the brackets. For example,
        // "ab" with the cursor at 1 becomes "a《》b" with the cursor at 2.
        int selectionStart = replyEditText.getSelectionStart();
        StringBuilder text = new StringBuilder();
        text.append(replyEditText.getText().toString());
        text.insert(selectionStart, "《》");
        replyEditText.setText(text.toString());
        replyEditText.setSelection(selectionStart + 1);
    }

    /**
     * 注册键盘监听器
     */
    private void registerKeyboardListener() {
        // The keyboard height is estimated as screen height minus the bottom of the visible frame.
        // Work happens only when that value changes, which avoids repeating the update on every
        // layout pass.
        layoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                layoutContainer.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = SupperApplication.getScreenHeight();
                int keyboardHeight = screenHeight - visibleFrame.bottom;
                if (lastKeyboardHeight != keyboardHeight) {
                    lastKeyboardHeight = keyboardHeight;
                    // A keyboard counts as shown above a third of the screen. For example, a
                    // 1920px screen with a visible bottom of 1000 gives 920, which is more than
                    // 640, so it counts as open. When the keyboard is hidden, the praise button
                    // returns only if no text has been typed.
                    boolean visible = keyboardHeight > (screenHeight / 3);
                    if (visible) {//键盘展示
                        updateInputVisibility(false);
                    } else {//键盘影藏
                        String text = replyEditText.getText().toString();
                        if (StringUtil.isNotEmpty(text)) {//此时为已经输入了信息的状态
                            updateInputVisibility(false);
                        } else {
                            updateInputVisibility(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * true shows the praise button alone. false shows the 《》 and send buttons and hides praise.
     */
    private void updateInputVisibility(boolean showPraise) {
        if (showPraise) {
            praiseImageView.setVisibility(View.VISIBLE);
            bookLabelView.setVisibility(View.GONE);
            sendReplyView.setVisibility(View.GONE);
        } else {
            praiseImageView.setVisibility(View.GONE);
            bookLabelView.setVisibility(View.VISIBLE);
            sendReplyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. In seek mode collectView, freeReadView and detailView are
        // null, so their branches never match.
        if (v == retryView) {
            loadPage(1, true);
        } else if (v == praiseImageView) {
            sendPraise();
        } else if (v == bookLabelView) {
            insertBookTitleMark();
        } else if (v == sendReplyView) {
            // Whitespace-only input is ignored.
            String text = replyEditText.getText().toString().trim();
            if (!StringUtil.isEmpty(text)) {
                sendReply(text);
            }
        } else if (v == collectView) {
            toggleCollect();
        } else if (v == freeReadView) {
            if (!StringUtil.isEmpty(bookId)) {
                // An already imported book is opened (mode 1). Any other book goes through the
                // download path (mode 2).
                if (imported) {
                    openBookById(this, bookId, 1);
                } else {
                    openBookById(this, bookId, 2);
                }
            }
        } else if (v == detailView) {
            if (data != null) {
                // This cast holds because detailView gets a click listener only in the review
                // branch of initHeader.
                BookComment bookComment = (BookComment) data;
                startActivity(BookDetailsActivity.newIntentById(this, bookComment.getBookId(), bookComment.getBookTitle()));
            }
        }
    }

    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        // what 1 is posted by downloadCallback after a download succeeds, with obj holding the
        // task id, which is used here as the book id.
        switch (message.what) {
            case 1:
                ToastUtil.show(this, "书籍下载完成");
                String downloadedBookId = message.obj.toString();
                // The free-read label is refreshed, and every location is told the book's state
                // changed through a "bookId" extra.
                loadImportedStatus(this);
                BaseEvent event = new BaseEvent(getLocation(), Location.any, downloadedBookId);
                event.setWhat(SettingService.EVENT_BOOK_STATE_CHANGED);
                HashMap<String, String> map = new HashMap<>();
                map.put("bookId", downloadedBookId);
                event.setExtra(map);
                sendEvent(event);
                break;
        }
    }

    /**
     * 获取请求类型
     */
    private RequestType getRequestType() {
        // My-review mode falls through to the Comment default. Only seek_book yields Seek.
        RequestType requestType = RequestType.Comment;
        String action = getIntent().getAction();
        if (ACTION_COMMENT.equals(action)) {
            requestType = RequestType.Comment;
        } else if (ACTION_SEEK_BOOK.equals(action)) {
            requestType = RequestType.Seek;
        }
        return requestType;
    }

    /**
     * 发送回复
     *
     * @param text
     */
    private void sendReply(String text) {
        // Nothing is sent until a load has set targetId. The dialog is shown here because the
        // task's own progress display is turned off.
        if (!StringUtil.isEmpty(targetId)) {
            showProgressDialog("");
            new BookClubReplyTask(this, targetId, replyTargetId, text, getRequestType()) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    Boolean success = (Boolean) data;
                    handleReplyResult(success);
                }

                @Override
                protected boolean isShowProgress() {
                    return false;
                }


                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    // Disabling send blocks a double submit while the request runs. onFinally
                    // re-enables it.
                    sendReplyView.setEnabled(false);
                }

                protected void handleReplyResult(Boolean success) throws Exception {
                    super.onSuccess(success);
                    // On success, page 1 is reloaded, and that load's onFinally closes the dialog.
                    // The reply count is incremented locally rather than fetched, then broadcast
                    // with the praise count.
                    if (success) {
                        loadPage(1, false);
                        replyEditText.setText("");
                        replyCount++;
                        replyCountView.setText(buildReplyCountText(replyCount));
                        ToastUtil.show(BookClubSpecialDetailsActivity.this, "回复成功。");
                        BookClubSpecialDetailsActivity.this.hideKeyBoard(replyEditText.getWindowToken());
                        reportCounts(replyCount, praiseCount);
                    } else {
                        // A failed send triggers no reload, so the dialog must be closed here.
                        BookClubSpecialDetailsActivity.this.closeProgressDialog();
                        ToastUtil.show(BookClubSpecialDetailsActivity.this, "回复失败，请检查网络，稍后再试。");
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // The reply target is cleared after every attempt, so a later send needs a row
                    // to be chosen again to answer a specific reply.
                    replyTargetId = null;
                    sendReplyView.setEnabled(true);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    BookClubSpecialDetailsActivity.this.closeProgressDialog();
                }
            }.execute();
        }
    }

    /**
     * 赞
     */
    private void sendPraise() {
        // A praise needs a target. The button is disabled and the dialog is shown for the request,
        // and onFinally closes the dialog.
        if (!StringUtil.isEmpty(targetId)) {
            new BookClubPraiseTask(this, targetId, getRequestType()) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    Boolean success = (Boolean) data;
                    handlePraiseResult(success);
                }

                @Override
                protected boolean isShowProgress() {
                    return false;
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    praiseImageView.setEnabled(false);
                    BookClubSpecialDetailsActivity.this.showProgressDialog("");
                }

                protected void handlePraiseResult(Boolean success) throws Exception {
                    super.onSuccess(success);
                    // On success, the local count goes up, both counts are broadcast, and the
                    // avatar row is reloaded. For example, going from 0 to 1 now passes
                    // loadPraises' check and shows "1人觉得赞". isSeek is derived from data: false for
                    // a review, true for a request.
                    if (success) {
                        praiseImageView.setEnabled(false);
                        ToastUtil.show(BookClubSpecialDetailsActivity.this, "+1");
                        praiseImageView.setImageResource(R.drawable.book_club_big_praised);
                        praiseCount++;
                        savePraiseRecord(getTargetId());
                        reportCounts(replyCount, praiseCount);
                        Serializable current = BookClubSpecialDetailsActivity.this.data;
                        loadPraises(getTargetId(), !(current instanceof BookComment));
                    } else {
                        ToastUtil.show(BookClubSpecialDetailsActivity.this, "操作失败。");
                        // Only a reported failure re-enables the button so the user can try again.
                        praiseImageView.setEnabled(true);
                    }
                }


                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    BookClubSpecialDetailsActivity.this.closeProgressDialog();
                }
            }.execute();
        }
    }

    /**
     * 通知评论和赞的数目变化
     *
     * @param replyCount
     * @param praiseCount
     */
    private void reportCounts(int replyCount, int praiseCount) {
        // Both counts go to any listening location as strings under the "reply" and "praise" keys.
        BaseEvent baseEvent = new BaseEvent(getLocation(), Location.any);
        baseEvent.setWhat(SettingService.EVENT_REPLY_PRAISE_CHANGED);
        HashMap<String, String> map = new HashMap<>();
        map.put("reply", String.valueOf(replyCount));
        map.put("praise", String.valueOf(praiseCount));
        baseEvent.setExtra(map);
        sendEvent(baseEvent);
    }

    /**
     * 加载求书回复
     *
     * @param pageIndex
     */
    private void loadSeekBookReplies(int pageIndex) {
        // With no target, only the dialog is closed. loading is never set, so later loads are not
        // blocked.
        if (StringUtil.isEmpty(targetId)) {
            closeProgressDialog();
        } else {
            new SeekBookReplyTask(this, targetId, pageIndex) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    List<SeekBookReply> replies = (List<SeekBookReply>) data;
                    showSeekBookReplies(replies);
                }

                @Override
                protected boolean isShowProgress() {
                    return false;
                }


                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    // loading is set here, not when the call is made, so loadPage stays open to
                    // new calls until the task actually starts.
                    loading = true;
                }


                protected void showSeekBookReplies(List<SeekBookReply> replies) throws Exception {
                    super.onSuccess(replies);
                    // An empty or null page leaves the list, retryView and pageIndex unchanged.
                    // Paging past the end therefore does not advance the page number.
                    if (replies != null && replies.size() != 0 && adapter != null) {
                        retryView.setVisibility(View.GONE);
                        // Page 1 replaces the list and later pages append to it. The page index is
                        // copied to the field only after data arrives.
                        if (getPageIndex() == 1) {
                            adapter.clearItems();
                        }
                        BookClubSpecialDetailsActivity.this.pageIndex = getPageIndex();
                        for (SeekBookReply reply : replies) {
                            adapter.addItem(reply, null, replyItemStateListener);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }


                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    // Only a failed first page shows the retry view. Failures on later pages hide
                    // it.
                    if (getPageIndex() == 1) {
                        retryView.setVisibility(View.VISIBLE);
                    } else {
                        retryView.setVisibility(View.GONE);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Each run, successful or not, clears loading, ends both refresh indicators
                    // and closes any dialog.
                    loading = false;
                    listView.setTopRefreshComplete();
                    listView.setBottomRefreshComplete();
                    BookClubSpecialDetailsActivity.this.closeProgressDialog();
                }
            }.execute();
        }
    }

    /**
     * 加载书籍评论回复
     *
     * @param pageIndex 页码
     */
    private void loadCommentReplies(int pageIndex) {
        // This mirrors loadSeekBookReplies for review replies: the same loading flag, page
        // handling, retry rule and cleanup in onFinally.
        if (StringUtil.isEmpty(targetId)) {
            closeProgressDialog();
        } else {
            new BookCommentReplyTask(this, targetId, pageIndex) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    List<BookCommentReply> replies = (List<BookCommentReply>) data;
                    showCommentReplies(replies);
                }

                @Override
                protected boolean isShowProgress() {
                    return false;
                }


                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    loading = true;
                }


                protected void showCommentReplies(List<BookCommentReply> replies) throws Exception {
                    super.onSuccess(replies);
                    if (replies != null && replies.size() != 0 && adapter != null) {
                        retryView.setVisibility(View.GONE);
                        if (getPageIndex() == 1) {
                            adapter.clearItems();
                        }
                        BookClubSpecialDetailsActivity.this.pageIndex = getPageIndex();
                        for (BookCommentReply reply : replies) {
                            adapter.addItem(reply, null, replyItemStateListener);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }


                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loading = false;
                    listView.setTopRefreshComplete();
                    listView.setBottomRefreshComplete();
                    BookClubSpecialDetailsActivity.this.closeProgressDialog();
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    if (getPageIndex() == 1) {
                        retryView.setVisibility(View.VISIBLE);
                    } else {
                        retryView.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }
    }

    /**
     * 根据书籍ID，打开书籍
     *
     * @param context
     * @param bookId
     * @param opMode  1-打开，2-下载
     */
    private void openBookById(final Context context, final String bookId, final int opMode) {
        // The Book is looked up by id, and only the first result is used. Mode 1 opens the reader
        // directly. Otherwise a write status of 0 takes the download-task path, and any other
        // value goes through downloadAndRead.
        new BookListByIdsTask(context, bookId) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                List<Book> books = (List<Book>) data;
                openFirstBook(books);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The dialog is closed in onFinally on both success and failure.
                BookClubSpecialDetailsActivity.this.showProgressDialog("正在获取书籍详细信息...");
            }


            protected void openFirstBook(List<Book> books) throws Exception {
                super.onSuccess(books);
                final Book book = books.get(0);
                if (opMode == 1) {
                    BookClubSpecialDetailsActivity.this.startActivity(BookReadingActivityNew.newIntent(BookClubSpecialDetailsActivity.this, book));
                } else if (book.getWritestatus() == 0) {
                    downloadBook(book);
                } else {//直接下载并打开书籍
                    downloadAndRead(getContext(), book);
                }
            }


            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getContext(), "获取书籍详细信息失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookClubSpecialDetailsActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 刷新收藏按钮状态
     */
    private void updateCollectText() {
        // The label comes from MyFavoritesBooksLoadTask.isFavorite. This method runs only in
        // review mode with a title, which is where collectView exists.
        if (!StringUtil.isEmpty(bookId)) {
            if (MyFavoritesBooksLoadTask.isFavorite(bookId)) {
                collectView.setText("已收藏");
            } else {
                collectView.setText("收藏");
            }
        }
    }

    /**
     * 判断是否导入成功
     *
     * @param context
     */
    private void loadImportedStatus(Context context) {
        // The task yields a map whose keys are imported book ids. The imported flag set here
        // decides what a free-read click does.
        if (!StringUtil.isEmpty(bookId)) {
            new LoadReviewImportedBookList(context) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    Map<String, String> importedMap = (Map<String, String>) data;
                    applyImportedMap(importedMap);
                }

                protected void applyImportedMap(Map<String, String> importedMap) throws Exception {
                    super.onSuccess(importedMap);
                    String currentBookId = BookClubSpecialDetailsActivity.this.bookId;
                    imported = isBookImported(currentBookId, importedMap);
                    // Imported books show "打开". Otherwise the label is "免费试读", or "下载中..." while a
                    // download task for this book id is in the poll map.
                    if (imported) {
                        freeReadView.setText("打开");
                    } else {
                        freeReadView.setText("免费试读");
                        if (TaskService.isExistsFromPollTaskMap(currentBookId)) {
                            freeReadView.setText("下载中...");
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * 判断书籍ID是不是存在已导入书籍列表中
     *
     * @param bookId
     * @param importedList
     */
    private boolean isBookImported(String bookId, Map<String, String> importedList) {
        // Only the map's keys matter. The values are not read.
        return importedList.containsKey(bookId);
    }

    /**
     * 切换收藏状态
     */
    private void toggleCollect() {
        if (!StringUtil.isEmpty(bookId)) {
            // The request asks for the opposite of the current favourite state, so each click
            // toggles it.
            boolean newStatus = !MyFavoritesBooksLoadTask.isFavorite(bookId);
            new BookCollectTask(this, bookId, newStatus) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    Boolean result = (Boolean) data;
                    handleCollectResult(result);
                }

                protected void handleCollectResult(Boolean result) throws Exception {
                    // The toast follows the result and the direction. For example, true while
                    // collecting gives "收藏成功", and false while uncollecting gives "取消收藏失败".
                    String msg = result
                            ? (isCollect() ? "收藏成功" : "取消收藏成功")
                            : isCollect() ? "收藏失败" : "取消收藏失败";
                    ToastUtil.show(BookClubSpecialDetailsActivity.this, msg);
                }


                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    String msg = isCollect() ? "收藏失败" : "取消收藏失败";
                    ToastUtil.show(getContext(), msg);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // onFinally refreshes the label even on failure, then sends a book-state event
                    // addressed to BookReviewActivity's location only.
                    updateCollectText();
                    String currentBookId = BookClubSpecialDetailsActivity.this.bookId;
                    BaseEvent collectEvent = new BaseEvent(BookClubSpecialDetailsActivity.this.getLocation(), BaseActivity.findLocation(BookReviewActivity.class), currentBookId);
                    collectEvent.setWhat(SettingService.EVENT_BOOK_STATE_CHANGED);
                    HashMap<String, String> collectHashMap = new HashMap<>();
                    collectHashMap.put("bookId", currentBookId);
                    collectEvent.setExtra(collectHashMap);
                    BookClubSpecialDetailsActivity.this.sendEvent(collectEvent);
                }
            }.execute();
        }
    }

    /**
     * 下载并阅读
     *
     * @param context
     * @param book
     */
    private void downloadAndRead(Context context, final Book book) {
        // The book is loaded with two empty string arguments. The reader opens only when the
        // result is true. A false result or an exception shows the same failure toast, and
        // onFinally closes the dialog.
        new DownloadOnLineFreeBookTask(context, book, "", "") {
            @Override
            protected void onSuccess(Object data) throws Exception {
                Boolean result = (Boolean) data;
                onBookDownloaded(result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookClubSpecialDetailsActivity.this.showProgressDialog("正在加载连载免费书籍");
            }

            protected void onBookDownloaded(Boolean result) throws Exception {
                super.onSuccess(result);
                if (!result) {
                    ToastUtil.show(BookClubSpecialDetailsActivity.this, "加载连载免费书籍失败");
                    return;
                }
                BookClubSpecialDetailsActivity.this.startActivity(BookReadingActivityNew.newIntent(BookClubSpecialDetailsActivity.this, book));
            }


            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(BookClubSpecialDetailsActivity.this, "加载连载免费书籍失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookClubSpecialDetailsActivity.this.closeProgressDialog();
            }
        }.execute();
    }


    /**
     * 继续下载任务
     *
     * @param book
     */
    private void downloadBook(final Book book) {
        // The book is handed to the download service with downloadCallback. Completion comes back
        // through the callback's onSuccess as message what 1.
        BookDownloadRoboTask.sendDownloadEvent(this, downloadCallback, book);
    }

    /**
     * 下载回调
     */
    private IWatcherCallback<Book> downloadCallback = new IWatcherCallback<Book>() {

        // The book argument is unused. Only the id is posted, and sendMessage delivers it to
        // executeMessage under what 1.
        public void postDownloadMessage(String bookId, Book book) {
            Message message = new Message();
            message.obj = bookId;
            message.what = 1;
            sendMessage(message);
        }

        @Override
        public void onProgressUpdate(String taskId, Task.Progress progress) {
        }

        @Override
        public void onSuccess(String taskId, Book book) {
            // The task id is posted as the book id, which is the value executeMessage broadcasts.
            postDownloadMessage(taskId, book);
        }

        @Override
        public void onError(String taskId, Throwable ex) {
        }

        @Override
        public void onCanceled(String taskId) {
        }

        @Override
        public void onCreated(Task task) {
        }

        @Override
        public void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus) {
        }

        @Override
        public boolean isDisabled() {
            // Once the Activity reports itself destroyed, the callback reports itself disabled.
            return isSelfDestoryed();
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.download;
        }
    };

}
