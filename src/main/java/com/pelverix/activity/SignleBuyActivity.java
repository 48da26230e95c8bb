/*
 * Shows a book's online chapters for buying one chapter at a time. It reports back which chapter
 * index to open, as RESULT_OK with a "start_chapter_id_index" extra. onCreate reads the book and
 * chapter extras and settles the per-book auto-download flag. It then loads the bought-chapter IDs
 * and, only after they arrive, the chapter list that builds SignleBuyView. The view calls back
 * through ListenerForClick and ListenerForTabChanged to buy, open the VIP or batch pages, share,
 * or pick a chapter. Purchases, owned or free chapters and OK results from the batch and VIP pages
 * each finish with an index. onResume pushes the user's gold count into the view.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.signlebuy.ListenerForClick;
import com.pelverix.core.signlebuy.ListenerForTabChanged;
import com.pelverix.core.signlebuy.SignleBuyView;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.CheckAccountIsFormalUserTask;
import com.pelverix.task.OnlineChapterListLoadTask;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.task.online.BuyChapterTask;
import com.pelverix.task.online.GetChapterIdListForAlreadyBoughtTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class SignleBuyActivity extends SupperActivity implements View.OnClickListener, ListenerForClick, ListenerForTabChanged {

    @InjectView(R.id.act_signle_buy_root_layout)
    LinearLayout    rootLayout;
    @InjectView(R.id.act_signle_buy_left_iv)
    View            leftIcon;
    @InjectView(R.id.act_signle_buy_batch_buy_tv)
    TextView        batchBuyTv;
    @InjectView(R.id.act_signle_buy_center_title_tv)
    TextView        centerTitleTv;

    /**
     * Required: onCreate finishes at once when the extras carry no book, so every later method can
     * dereference it.
     */
    private volatile Book book;
    /**
     * Chapter passed in by the caller; loadChapterList opens the view on it only when it costs
     * coins.
     */
    private volatile OnLineChapterInfo chapter;
    /**
     * Last chapter tapped, starting as the passed chapter. The batch button sends its ID, or null,
     * to the batch page.
     */
    private OnLineChapterInfo selectedChapter = null;
    /**
     * Static, so one value is shared by all instances and read through getAutoDownload. onCreate
     * and setAutoDownload also persist it per book through PathUtil.
     */
    private static boolean autoDownload = false;

    public static boolean getAutoDownload()
    {
        return autoDownload;
    }

    /**
     * Null until the chapter list loads with at least one chapter; touch delegation and gold
     * updates check it first.
     */
    SignleBuyView buyView = null;

    /**
     * Always -1, so each fallback in onActivityResult resolves to index 0.
     */
    private final int defaultIndex = -1;

    private List<OnLineChapterInfo> chapterList = null;

    final int REQUEST_BATCH_DOWNLOAD = 1;

    final int REQUEST_VIP_OPEN = 2;

    /**
     * The keys "bk" and "chapter" must match the ones onCreate reads back.
     */
    public static Intent createIntent(Context context, Book book, OnLineChapterInfo chapter) {
        Intent intent = new Intent(context, SignleBuyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bk", book);
        bundle.putSerializable("chapter", chapter);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_signle_buy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            book = (Book) extras.getSerializable("bk");
            chapter = (OnLineChapterInfo) extras.getSerializable("chapter");
            selectedChapter = chapter;
        }

        // Finishing here skips listener setup and loading, which all dereference book.
        if (book == null) {
            finish();
            return;
        }

        leftIcon.setOnClickListener(this);
        batchBuyTv.setOnClickListener(this);

        // 默认自动下载
        if (IOUtil.fileExist(PathUtil.getBuyFlagAutoPath(book.getBookID())))
        {
            autoDownload = PathUtil.isBuyFlagAuto(book.getBookID());
        }else
        {
            autoDownload = true;
        }

        // A saved per-book flag wins, and with no flag file the default is true. Saving straight
        // after creates the file even on first open, so later visits read it instead of
        // defaulting.
        PathUtil.saveBuyFlagAuto(book.getBookID(),autoDownload);

        updateBuyButtonVisibility();
        loadBoughtChapters();
    }

    /**
     * Batch buying is offered only for a VIP book when the user has no VIP free time, which
     * includes having no stored VIP info (time counts as 0). In every other case the plain title
     * shows instead.
     */
    private void updateBuyButtonVisibility() {
        if (book.isVip()) {
            VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
            long vipFreeTime = 0;
            if (vipInfo != null) {
                vipFreeTime = vipInfo.getVipFreeTime();
            }
            if (vipFreeTime <= 0) {
                centerTitleTv.setVisibility(View.GONE);
                batchBuyTv.setVisibility(View.VISIBLE);
            } else {
                centerTitleTv.setVisibility(View.VISIBLE);
                batchBuyTv.setVisibility(View.GONE);
            }
        } else {
            centerTitleTv.setVisibility(View.VISIBLE);
            batchBuyTv.setVisibility(View.GONE);
        }
    }

    /**
     * Called from loadBoughtChapters' success. A null or empty list returns early, leaving buyView
     * null and no view on screen.
     */
    private void loadChapterList() {
        new OnlineChapterListLoadTask(this, book.getBookID()) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            @Override
            protected void onSuccess(List<OnLineChapterInfo> chapterList) throws Exception {
                super.onSuccess(chapterList);
                if (chapterList == null || chapterList.size() == 0) {
                    return;
                }
                SignleBuyActivity.this.chapterList = chapterList;
                // The opening index is the first chapter whose ID matches the passed chapter,
                // ignoring case, and which costs coins. A free or unmatched chapter opens at 0.
                // Example: the passed chapter is the fifth entry with coin 10, giving index 4;
                // with coin 0 it gives 0.
                int index = 0;

                for (int i = 0; i < chapterList.size(); i++) {
                    OnLineChapterInfo onLineChapterInfo = chapterList.get(i);
                    if (chapter != null && onLineChapterInfo.getCoin() > 0 && onLineChapterInfo.getId().equalsIgnoreCase(chapter.getId())) {
                        index = i;
                        break;
                    }
                }

                buyView = new SignleBuyView(SignleBuyActivity.this, chapterList, book, index, SignleBuyActivity.this, SignleBuyActivity.this);
                rootLayout.addView(buyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }.execute();
    }

    /**
     * Once the buy view exists it receives every touch that reaches the activity, and its return
     * value decides whether the event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (buyView != null) {
            return buyView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v == batchBuyTv) {
            startActivityForResult(BatchDownloadActivity.createIntentById(this, book, selectedChapter == null ? null : selectedChapter.getId()), REQUEST_BATCH_DOWNLOAD);
        }
        else if (v == leftIcon) {
            finish();
        }
    }

    /**
     * Non-OK results are ignored and this screen stays open. For both request codes the returned
     * index is forwarded to this activity's own caller, and the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_BATCH_DOWNLOAD) {
            Intent intent = new Intent();
            intent.putExtra("start_chapter_id_index", data.getIntExtra("start_chapter_id_index", defaultIndex == -1 ? 0 : defaultIndex));
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == REQUEST_VIP_OPEN) {
            Intent intent = new Intent();
            intent.putExtra("start_chapter_id_index", data.getExtras().getInt("start_chapter_id_index", defaultIndex == -1 ? 0 : defaultIndex));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Buys a single chapter. The price is the book's discount gold count when it has a discount,
     * else the chapter's coin; example: coin 20 with discount 12 sends 12. The tapped view stays
     * disabled from onPreExecute until onFinally, so it cannot be pressed again while the purchase
     * runs.
     */
    private void buyChapter(final View v, final OnLineChapterInfo chapter) {
        final String chapterID = chapter.getId();
        final int originCoin = chapter.getCoin();
        final int coin = book.hasDiscount() ? book.getDiscountGoldNum() : originCoin;
        new BuyChapterTask(this, book, chapterID, 1, coin) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
                v.setEnabled(false);
            }

            @Override
            protected void onSuccess(OnLineBuyResult result) throws Exception {
                // A null result ends here: no result is set and the screen stays open.
                if (result == null) {
                    return;
                }
                // getChapterId() and getStartChapterIndex() belong to the task, not to this activity.
                BookReadingActivityNew.markChapterBought(getChapterId());
                Intent intent = new Intent();
                intent.putExtra("start_chapter_id_index", getStartChapterIndex());
                setResult(RESULT_OK, intent);
                // The toast shows the amount from the result, not the coin value sent with the
                // request.
                ToastUtil.show(getApplicationContext(), "购买成功!实际扣除:" + result.getBuyCoin() + "金币");
                finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancellation ends silently. Too few coins goes to handleGoldCoinTooLittle(). Every
                // other error takes the task's default handling.
                if (e instanceof OperationCanceledException) {
                    // cancelled: nothing to report
                } else if (e instanceof GoldCoinTooLittleException) {
                    handleGoldCoinTooLittle();
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                v.setEnabled(true);
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    public void openVipPage(OnLineChapterInfo chapter) {
        startActivityForResult(VipOpenActivity.createSingleBuyIntent(this, indexOfChapter(chapter)), REQUEST_VIP_OPEN);
    }

    @Override
    public void openBatchDownload(OnLineChapterInfo chapter) {
        startActivityForResult(BatchDownloadActivity.createIntentById(this, book, chapter.getId()), REQUEST_BATCH_DOWNLOAD);
    }

    @Override
    public void onBuyClick(View view, OnLineChapterInfo chapter) {
        buyChapter(view, chapter);
    }

    @Override
    public void setAutoDownload(boolean autoDownload) {
        SignleBuyActivity.autoDownload = autoDownload;
        PathUtil.saveBuyFlagAuto(book.getBookID(),autoDownload);
    }

    @Override
    public void checkFormalUserAndShare() {
        new CheckAccountIsFormalUserTask(this) {
            @Override
            protected void onSuccess(String shareContent) throws Exception {
                super.onSuccess(shareContent);
                startActivity(TaskCenterInvitationShareActivity.newIntent(getContext(),
                        shareContent));
            }
        }.execute();
    }

    @Override
    public void onChapterClick(OnLineChapterInfo chapter) {
        this.selectedChapter = chapter;
        if (chapter.getCoin() <= 0) {
            finishWithChapterIndex(indexOfChapter(chapter));
            return;
        }

        File onlineDat = new File(PathUtil.getOnlineDatPath(book.getBookID(), chapter.getId()));
        boolean flag0 = onlineDat.exists() && onlineDat.isFile() && onlineDat.length() > 10;
        // boughtChapterIds stays null until loadBoughtChapters succeeds, so until then only the
        // file check counts. This key lookup is case-sensitive, unlike the ID matching in
        // indexOfChapter.
        boolean flag1 = boughtChapterIds != null && boughtChapterIds.containsKey(chapter.getId());

        if (flag0 || flag1) {
            finishWithChapterIndex(indexOfChapter(chapter));
            return;
        }
    }

    private void finishWithChapterIndex(int selectedChapterIndex) {
        Intent intent = new Intent();
        intent.putExtra("start_chapter_id_index", selectedChapterIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Linear search by ID ignoring case, returning the first match. A null chapter, null list or
     * no match all give 0, so 0 can also mean "not found". Example: IDs [a, B, c] and chapter "b"
     * give 1.
     */
    private int indexOfChapter(OnLineChapterInfo chapter) {
        if (chapter == null || chapterList == null) {
            return 0;
        }
        int resultIndex = 0;

        for (int i = 0; i < chapterList.size(); i++) {
            OnLineChapterInfo item = chapterList.get(i);
            if (item.getId().equalsIgnoreCase(chapter.getId())) {
                resultIndex = i;
                break;
            }
        }
        return resultIndex;
    }
    /**
     * Bought chapter IDs held as map keys, filled by the file-based request in loadBoughtChapters;
     * null until then.
     */
    HashMap<String,String> boughtChapterIds = null;

    /**
     * True while a gold sync runs, so repeated onResume calls do not start overlapping syncs.
     */
    private boolean goldSyncing = false;

    private void loadBoughtChapters()
    {
        // The chapter list is requested only from this success callback, so the bought IDs are
        // already set before any chapter can be tapped.
        new GetChapterIdListForAlreadyBoughtTask(this,book.getBookID(), Request_Type_For_Buyed_List.load_by_file){
            @Override
            protected void onSuccess(HashMap<String,String> chapterIds) throws Exception
            {
                super.onSuccess(chapterIds);
                boughtChapterIds = chapterIds;
                loadChapterList();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = ShareRefrenceUtil.getUser();
        if(user != null && StringUtil.isNotEmpty(user.getUserID()))
        {
            syncGoldNum(user.getUserID());
        }
    }

    /**
     * Runs without a progress dialog. goldSyncing is cleared in onFinally, so a failed sync does
     * not block later ones. A result that arrives before buyView exists is dropped, and the long
     * gold count is narrowed to int for the view.
     */
    private void syncGoldNum(final String userID)
    {
        if(goldSyncing)return;
        goldSyncing = true;
        new SyncUserGoldNumTask(this,userID){

            @Override
            protected boolean isShowProgress()
            {
                return false;
            }

            @Override
            protected void onSuccess(User user) throws Exception
            {
                if(user != null && buyView != null)
                {
                    buyView.updateGoldNumberForBuyView((int)user.getAndroidGoldNum());
                }
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                goldSyncing = false;
            }
        }.execute();
    }
}
