/*
 * Lets a reader pick chapters of an online book to buy and download in bulk, either as a preset
 * run of the next 10, 40, 100 or all remaining paid chapters, or by hand from 20-chapter groups in
 * an expandable list. On creation it may first fetch the ids of chapters already bought, then
 * loads the chapter list, counts paid chapters still to buy from the start chapter, and decides
 * which preset tabs to show and which to check. Each tab change rebuilds the flat list or shows
 * the groups and recomputes the discounted coin total. Starting the download splits the chosen
 * chapters into ones that must be paid for in one purchase request and ones that can be queued at
 * once, then finishes with the chapter index the reader should return to.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.exception.NetworkRequestException;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BatchDownloadAdapter;
import com.pelverix.adapter.BatchDownloadChildAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.holder.BatchDownloadChildStatus;
import com.pelverix.holder.BatchDownloadGroupStatus;
import com.pelverix.model.BatchDownloadGroup;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.BatchDownloadAllTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.OnlineChapterListLoadTask;
import com.pelverix.task.UmengAllConfigLoadTask;
import com.pelverix.task.online.GetChapterIdListForAlreadyBoughtTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.widget.PinnedHeaderExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 章节批量下载页面
 */
public class BatchDownloadActivity extends SupperActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
		RadioGroup.OnCheckedChangeListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {

	/**
	 * Values stored as the tag of the action-bar text item, so a tap knows whether to select every
	 * chapter or clear the selection next.
	 */
	public static enum MenuStatus {

		select_all,

		cancel,

	}

	/**
	 * Intent action used when the caller passes a chapter id; finishWithResult checks the action
	 * to decide which index to hand back.
	 */
	private final static String actionByChapterId = "ACTION_BY_CHAPTER_ID";

	/**
	 * Intent action used when the caller passes a chapter index directly.
	 */
	private final static String actionByChapterIndex = "ACTION_BY_CHAPTER_INDEX";

	@InjectView(R.id.act_batch_download_normal_lv)
	ListView normalListView;

	/**
	 * Backs the flat list shown for the preset tabs; it holds only paid, unbought, undownloaded
	 * chapters.
	 */
	BatchDownloadChildAdapter childAdapter;

	@InjectView(R.id.act_batch_download_expand_lv)
	PinnedHeaderExpandableListView expandListView;

	@InjectView(R.id.act_batch_download_chapter_selected_total_price_old)
	TextView selectedTotalPriceOld;

	@InjectView(R.id.act_batch_download_chapter_selected_total_price)
	TextView selectedTotalPrice;

	@InjectView(R.id.act_batch_download_chapter_no_selected_tv)
	TextView noSelectedTv;

	@InjectView(R.id.act_batch_download_btn_start_download)
	Button startDownloadButton;

	@InjectView(R.id.act_batch_download_radio_group_layout)
	RadioGroup radioGroup;

	@InjectView(R.id.act_batch_download_radio_button_10)
	RadioButton radioButton10;

	@InjectView(R.id.act_batch_download_radio_button_40)
	RadioButton radioButton40;

	@InjectView(R.id.act_batch_download_radio_button_100)
	RadioButton radioButton100;

	@InjectView(R.id.act_batch_download_radio_button_XX)
	RadioButton radioButtonXX;

	@InjectView(R.id.act_batch_download_radio_button_custom)
	RadioButton radioButtonCustom;

	/**
	 * Backs the grouped list shown for the custom tab; built once by buildChapterGroups and reused
	 * on later tab changes.
	 */
	BatchDownloadAdapter groupAdapter = null;
	
	/**
	 * Index of the chapter the selection starts from. It is -1 when the activity was started by
	 * id, until the loaded list is searched for that id.
	 */
	private int chapterIndex = 0;

	private Book book = null;

	/**
	 * Full chapter list of the book once loaded; null before that, and every list-building method
	 * returns early while it is null or empty.
	 */
	List<OnLineChapterInfo> chapterList = null;

	/**
	 * 跳转到当前activity,参数为id
	 * 
	 * @param book
	 *            关联的书籍
	 * @param chapterId
	 *            第一次选择的章节ID
	 */
	public static Intent createIntentById(Context context, Book book,
			String chapterId) {
		// Packs the book and the chapter id; chapter_index is left out, so onCreate reads -1 and
		// the id is resolved after the list loads.
		Intent chapterListIntent = new Intent(context,
				BatchDownloadActivity.class);
		chapterListIntent.setAction(actionByChapterId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("book", book);
		bundle.putString("chapter_id", chapterId);
		chapterListIntent.putExtras(bundle);
		return chapterListIntent;
	}

	/**
	 * 跳转到当前activity,参数为index
	 */
	public static Intent createIntentByIndex(Context context, Book book,
			int chapterIndex) {
		// Packs the book and the index; with this action the result returned on finish is this
		// same index rather than the first downloaded chapter.
		Intent chapterListIntent = new Intent(context,
				BatchDownloadActivity.class);
		chapterListIntent.setAction(actionByChapterIndex);
		Bundle bundle = new Bundle();
		bundle.putSerializable("book", book);
		bundle.putInt("chapter_index", chapterIndex);
		chapterListIntent.putExtras(bundle);
		return chapterListIntent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_batch_download;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		// The single action-bar item is the select-all toggle; showBuyTab shows it only on the
		// custom tab, reaching it as child item 0.
		ActionBarMenu actionBarMenu = new ActionBarMenu("批量下载");
		ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(createSelectAllItemView());
		itemView.setClickable(true);
		List<ActionBarMenu.ItemView> itemViews = new ArrayList<ActionBarMenu.ItemView>();
		itemViews.add(itemView);
		actionBarMenu.setItems(itemViews);
		return actionBarMenu;
	}

	private TextView createSelectAllItemView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		TextView contentView = (TextView) inflater.inflate(
				R.layout.menu_edit_book_list, null);
		// Starts in the select-all state; onActionBarClick flips the tag and the text together.
		contentView.setTag(MenuStatus.select_all.name());
		contentView.setText("全选");
		// Sizes are multiples of 5dp: the item is 60dp wide and 30dp high with a 5dp right margin.
		int minMargin = ScreenUtil.dip2px(this, 5);
		int w = 12 * minMargin;
		int h = 6 * minMargin;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				w, h);
		layoutParams.rightMargin = minMargin;
		contentView.setLayoutParams(layoutParams);
		return contentView;
	}

	@Override
	public void onActionBarClick(View v) {
		super.onActionBarClick(v);
		if (v instanceof TextView) {
			TextView textView = (TextView) v;
			// The tag must be null, empty or a MenuStatus name, since valueOf is applied to any
			// other non-empty string.
			String tagFlag = ((String) textView.getTag());
			if (StringUtil.isEmpty(tagFlag)) {
				return;
			}
			// Tapping select_all selects every undownloaded chapter and turns the item into
			// cancel; tapping cancel clears them and turns it back.
			MenuStatus menuStatus = MenuStatus.valueOf(tagFlag);
			if (menuStatus == MenuStatus.select_all) {
				setAllSelected(true);
				textView.setTag(MenuStatus.cancel.name());
				textView.setText("取消");
			} else if (menuStatus == MenuStatus.cancel) {
				setAllSelected(false);
				textView.setTag(MenuStatus.select_all.name());
				textView.setText("全选");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The group adapter is created before loadBookChapters so buildChapterGroups can fill it
		// when the first tab is shown.
		groupAdapter = new BatchDownloadAdapter(this);
		expandListView.setAdapter(groupAdapter);
		expandListView.setOnGroupClickListener(this);
		expandListView.setOnChildClickListener(this);
		expandListView.setOnGroupExpandListener(this);
		expandListView.setOnGroupCollapseListener(this);
		expandListView.setOnHeaderUpdateListener(this);
		startDownloadButton.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		book = (Book) bundle.getSerializable("book");
		// Defaults to -1 for intents built by id, which tells loadChapterList to search for the
		// chapter_id extra.
		chapterIndex = bundle.getInt("chapter_index", -1);
		loadBookChapters();
		childAdapter = new BatchDownloadChildAdapter(this);
		normalListView.setAdapter(childAdapter);
		// The pinned header has its own checkbox; ticking it marks the group under the header and
		// pushes that state to its children.
		expandListView
				.setCallBackListener(new PinnedHeaderExpandableListView.CheckBoxChangedCallBack() {
					@Override
					public void onCheckBoxChanged(int groupPosition,
							boolean isChecked) {
						AdapterItem<BatchDownloadGroup, BatchDownloadGroupStatus> item= groupAdapter.getGroup(groupPosition);

						BatchDownloadGroupStatus groupStatus=item.getState();

						groupStatus.setChecked(isChecked);

						toggleGroupChildren(groupPosition);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == startDownloadButton) {
			startDownload();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(groupAdapter!=null){
			// Both adapters are released here; either may still be null if creation stopped early.
			groupAdapter.destory();
		}
		if(childAdapter!=null){
			childAdapter.destory();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only reached after the first load, because the listener is registered in onFinally of
		// the chapter-list task.
		showBuyTab(checkedId);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, final View v,
			int groupPosition, int childPosition, long id) {
		AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> item=groupAdapter.getChild(groupPosition,childPosition);

		BatchDownloadChildStatus childStatus=item.getState();

		// A chapter whose file is already on disk can never be selected, so a tap on it only
		// forces it off.
		boolean isDown=isChapterDownloaded(item.getData());
		if(isDown){
			childStatus.setSelected(false);
		}else{
			childStatus.setSelected(!childStatus.isSelected());
		}
		// The summary is recomputed after each tap so the price and button text follow the
		// selection.
		groupAdapter.notifyDataSetChanged();

		refreshSelectionSummary();
		// Returning true consumes the click so the list does no default handling.
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false lets the list expand or collapse the group as usual, which then calls
		// the two listeners below.
		return false;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		AdapterItem<BatchDownloadGroup, BatchDownloadGroupStatus> item= groupAdapter.getGroup(groupPosition);
		// The expanded flag is kept in the item state because updatePinnedHeader reads it to
		// choose the arrow icon.
		item.getState().setExpanded(false);
		expandListView.setSelectedGroup(groupPosition);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		AdapterItem<BatchDownloadGroup, BatchDownloadGroupStatus> item= groupAdapter.getGroup(groupPosition);
		item.getState().setExpanded(true);
		// Selecting the group scrolls it to the top so the pinned header matches the group just
		// toggled.
		expandListView.setSelectedGroup(groupPosition);
	}

	private void loadChapterList(String bookId, final boolean showProgress) {
		new OnlineChapterListLoadTask(this, bookId) {

			@Override
			protected void onSuccess(List<OnLineChapterInfo> t) throws Exception {
				handleChapters(t);
			}

			protected void handleChapters(
					List<OnLineChapterInfo> chapterInfoList) throws Exception {
				// The parent success handling runs first; an empty or null list leaves chapterList
				// unset and no tab is chosen.
				super.onSuccess(chapterInfoList);
				if (chapterInfoList == null || chapterInfoList.size() == 0) {
					return;
				}
				chapterList = chapterInfoList;

				// Counts paid chapters from the start chapter on that are neither bought nor
				// downloaded; counting stops once it passes 100, so it never exceeds 101.
				int canBuyChapterCount = 0;

				// Started by id: walk the list, set chapterIndex at the matching id and count only
				// from that point on. If no id matches, nothing is counted and chapterIndex stays
				// -1.
				if (chapterIndex < 0) {
					Bundle bundle = BatchDownloadActivity.this.getIntent().getExtras();
					String startChapterId=bundle.getString("chapter_id");
					boolean flag = false;
					for (int i = 0; i < chapterList.size(); i++) {
						OnLineChapterInfo onLineChapterInfo = chapterList.get(i);
						if (startChapterId!=null&&startChapterId.equalsIgnoreCase(onLineChapterInfo.getId())) {
							chapterIndex = i;
							flag = true;
						}
						if (flag) {
							if (onLineChapterInfo.getCoin() > 0
									&& !BookReadingActivityNew
											.isChapterBought(onLineChapterInfo
													.getId())
									&& !isChapterDownloaded(onLineChapterInfo)) {
								canBuyChapterCount++;
								if (canBuyChapterCount > 100) {
									break;
								}
							}
						}
					}
				} else {
					// Started by index: count from chapterIndex to the end.
					for (int i = chapterIndex; i < chapterList.size(); i++) {
						OnLineChapterInfo onLineChapterInfo = chapterList
								.get(i);
						if (onLineChapterInfo.getCoin() > 0
								&& !BookReadingActivityNew
										.isChapterBought(onLineChapterInfo
												.getId())
								&& !isChapterDownloaded(onLineChapterInfo)) {
							canBuyChapterCount++;
							if (canBuyChapterCount > 100) {
								break;
							}
						}
					}
				}
				// The tabs shown depend on the count. For 35 chapters, the all-remaining tab reads
				// 后35章 with tag 35 and the 10 tab also shows; for 120 the 100, 40 and 10 tabs show
				// but not the all-remaining one.
				if (canBuyChapterCount > 0) {
					if (canBuyChapterCount < 100) {
						radioButtonXX.setVisibility(View.VISIBLE);
						// The count is kept as the tag because showBuyTab reads the number of
						// chapters for this tab back from it.
						radioButtonXX.setTag(canBuyChapterCount + "");
						radioButtonXX.setText("后" + (canBuyChapterCount) + "章");
					}
					if (canBuyChapterCount >= 100) {
						radioButton100.setVisibility(View.VISIBLE);
					}
					if (canBuyChapterCount > 40) {
						radioButton40.setVisibility(View.VISIBLE);
					}
					if (canBuyChapterCount > 10) {
						radioButton10.setVisibility(View.VISIBLE);
					}
				}
				// Remote config picks the preferred tab: 0, 1 and 2 mean the 10, 40 and 100 tabs,
				// used only if that tab is visible. Otherwise the first visible of all-remaining,
				// 100, 40 and 10 is checked.
				int defaultIndex = UmengAllConfigLoadTask.getConfig()
						.getBatchBuyTabIndex();
				int checkedId = 0;
				if (defaultIndex == 0
						&& radioButton10.getVisibility() == View.VISIBLE) {
					radioButton10.setChecked(true);
					checkedId = radioButton10.getId();
				} else if (defaultIndex == 1
						&& radioButton40.getVisibility() == View.VISIBLE) {
					radioButton40.setChecked(true);
					checkedId = radioButton40.getId();
				} else if (defaultIndex == 2
						&& radioButton100.getVisibility() == View.VISIBLE) {
					radioButton100.setChecked(true);
					checkedId = radioButton100.getId();
				} else if (radioButtonXX.getVisibility() == View.VISIBLE) {
					radioButtonXX.setChecked(true);
					checkedId = radioButtonXX.getId();
				} else if (radioButton100.getVisibility() == View.VISIBLE) {
					radioButton100.setChecked(true);
					checkedId = radioButton100.getId();
				} else if (radioButton40.getVisibility() == View.VISIBLE) {
					radioButton40.setChecked(true);
					checkedId = radioButton40.getId();
				} else if (radioButton10.getVisibility() == View.VISIBLE) {
					radioButton10.setChecked(true);
					checkedId = radioButton10.getId();
				}
				// A checkedId of 0 means no preset tab is visible, so the custom tab is checked
				// instead.
				if (checkedId == 0) {
					radioButtonCustom.setChecked(true);
					checkedId = radioButtonCustom.getId();
				}
				// The custom tab is always offered, whatever the count.
				radioButtonCustom.setVisibility(View.VISIBLE);
				// Called directly because setChecked above does not go through onCheckedChanged
				// while the listener is not yet registered.
				showBuyTab(checkedId);
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			}

			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				// When bought chapters were loaded first, that task already opened the dialog, so
				// this one is asked not to open another.
				if (showProgress) {
					BatchDownloadActivity.this.showProgressDialog("加载中...");
				}
			};

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// The dialog is closed here whether loading succeeded or failed, including one
				// opened by the bought-chapters task.
				BatchDownloadActivity.this.closeProgressDialog();
				radioGroup.setVisibility(View.VISIBLE);
				// The listener is attached only now so that tab changes before the list is ready
				// do not run showBuyTab.
				radioGroup.setOnCheckedChangeListener(BatchDownloadActivity.this);
			}
		}.execute();
	}

	private void showBuyTab(int checkedId) {
		// Nothing is shown until chapters are loaded.
		if (chapterList == null || chapterList.size() == 0) {
			return;
		}
		// Groups are built on the first call only, so they keep their selection when the reader
		// switches tabs and back.
		buildChapterGroups();
		ActionBarMenu actionBarMenu = getActionBarMenu();
		if (checkedId == radioButtonCustom.getId()) {
			expandListView.setVisibility(View.VISIBLE);
			normalListView.setVisibility(View.GONE);
			refreshSelectionSummary();
			actionBarMenu.getChildItemView(0).setVisibility(View.VISIBLE);
		} else {
			actionBarMenu.getChildItemView(0).setVisibility(View.GONE);
			expandListView.setVisibility(View.GONE);
			normalListView.setVisibility(View.VISIBLE);
			childAdapter.clearItems();

			// chapterIndex must be a valid index here; the preset tabs are only shown when
			// chapters were counted from it.
			OnLineChapterInfo currentOnLineChapterInfo = chapterList
					.get(chapterIndex);
			// If the start chapter is already bought or downloaded the list begins with the next
			// chapter. For chapterIndex 5 with chapter 5 bought, collection starts at 6.
			int start = BookReadingActivityNew
					.isChapterBought(currentOnLineChapterInfo.getId())
					|| isChapterDownloaded(currentOnLineChapterInfo) ? chapterIndex + 1
					: chapterIndex;
			int count = 0;

			if (checkedId == radioButton10.getId()) {
				count = 10;
			} else if (checkedId == radioButton40.getId()) {
				count = 40;
			} else if (checkedId == radioButton100.getId()) {
				count = 100;
			} else if (checkedId == radioButtonXX.getId()) {
				// The all-remaining tab takes its size from the count stored in its tag by
				// loadChapterList.
				count = Integer.valueOf(radioButtonXX.getTag().toString());
			}
			// Takes qualifying chapters in order until the flat list holds count items; skipped
			// chapters do not count towards the limit.
			for (int i = start; i < chapterList.size(); i++) {
				OnLineChapterInfo onLineChapterInfo=chapterList.get(i);
				if (onLineChapterInfo.getCoin() > 0
						&& !isChapterDownloaded(onLineChapterInfo)
						&& !BookReadingActivityNew
						.isChapterBought(onLineChapterInfo.getId())) {

					BatchDownloadChildStatus childStatus=new BatchDownloadChildStatus(false,false, isChapterDownloaded(onLineChapterInfo));
					childStatus.setSelectable(true);
					childAdapter.addItem(onLineChapterInfo,childStatus);
					if (childAdapter.getCount() >= count) {
						break;
					}
				}
			}
			childAdapter.notifyDataSetChanged();

			// Refreshes totals for the preset list; the custom summary is skipped on these tabs.
			refreshBuyListSummary();
		}
	}

	/**
	 * Closes a group at currentChapterIndex: the end title is 1-based, so index 19 gives 第20章.
	 * Returns true when chapterIndex lies in the group's range, which buildChapterGroups uses to
	 * scroll to that group; the stored expanded flag starts false.
	 */
	private boolean addChapterGroup(BatchDownloadGroup downLoadChapterGroup,
			int currentChapterIndex, boolean isAllDone) {
		downLoadChapterGroup.setEndTitle("第" + (currentChapterIndex + 1) + "章");
		downLoadChapterGroup.setEndIndex(currentChapterIndex);

		downLoadChapterGroup.setAllDownloaded(isAllDone);

		BatchDownloadGroupStatus status=new BatchDownloadGroupStatus();

		status.setChecked(false);

		boolean isExpand = false;
		if (chapterIndex >= downLoadChapterGroup.getStartIndex()
				&& chapterIndex <= downLoadChapterGroup.getEndIndex()) {
			isExpand = true;
		}
		status.setExpanded(false);
		groupAdapter.addItemGroup(downLoadChapterGroup,status,groupStateListener);
		return isExpand;
	}

	private void toggleGroupChildren(int groupPosition) {
		AdapterItem<BatchDownloadGroup, BatchDownloadGroupStatus> group = groupAdapter.getGroup(groupPosition);
		// Children follow the group's checked flag, except downloaded ones, which are always
		// cleared.
		int count = group.getData().getChildCount();
		for (int i = 0; i < count; i++) {
			AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> item=groupAdapter.getChild(groupPosition, i);

			BatchDownloadChildStatus state=item.getState();

			if (state.isDownloaded()) {
				state.setSelected(false);
			} else {
				state.setSelected(group.getState().isChecked());
			}
		}
		groupAdapter.notifyDataSetChanged();
		refreshSelectionSummary();
	}

	private void refreshSelectionSummary() {
		// Only runs on the custom tab; the preset tabs use refreshBuyListSummary.
		if (radioGroup.getCheckedRadioButtonId() != radioButtonCustom.getId()) {
			return;
		}
		int totalCount = groupAdapter.getGroupCount();
		int payCount = 0;
		int selectPrice = 0;
		int selectCount = 0;

		// For a VIP book, a VIP info with free time above 0 makes every chapter cost 0 while still
		// counting it as paid for the discount tier.
		boolean isVipFree = false;
		if (book != null && book.isVip()) {
			VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
			if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
				isVipFree = true;
			}
		}

		for (int i = 0; i < totalCount; i++) {
			int childTotalCount = groupAdapter.getGroup(i).getData().getChildCount();
			for (int j = 0; j < childTotalCount; j++) {
				AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> item=groupAdapter.getChild(i, j);
				BatchDownloadChildStatus l=item.getState();
				// selectCount covers every selected chapter, free or bought ones too, while
				// payCount and the price include only paid chapters not yet bought.
				if (l!=null && l.isSelected()) {
					OnLineChapterInfo temp =item.getData();
					selectCount++;
					int temCoin = temp.getCoin();
					if (temCoin > 0
							&& !BookReadingActivityNew.isChapterBought(temp
									.getId())) {
						payCount++;
						
						if (isVipFree) {
							selectPrice += 0;
						} else {
							selectPrice += temCoin;
						}
					}
				}
			}
		}

		// The discount tier is chosen by payCount. For 12 paid chapters worth 60 coins, the 5%
		// tier gives 57.
		int disCountPrice = calculateDiscountedPrice(payCount, selectPrice);

		updatePriceViews(selectPrice, disCountPrice, selectCount);

	}

	/**
	 * Summary for the preset tabs: every item in the flat list is included, since the list was
	 * already limited to chapters to buy.
	 */
	private void refreshBuyListSummary() {
		if (radioGroup.getCheckedRadioButtonId() == radioButtonCustom.getId()) {
			return;
		}
		int selectPrice = 0;
		int selectCount = 0;

		boolean isVipFree = false;
		if (book != null && book.isVip()) {
			VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
			if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
				isVipFree = true;
			}
		}

		List<AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus>> items	= childAdapter.getItems();

		for (AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> ocf : items) {

			OnLineChapterInfo temp = ocf.getData();

			int temCoin = temp.getCoin();
			if (temCoin > 0
					&& !BookReadingActivityNew.isChapterBought(temp
							.getId())) {
				// Chapters are counted even when VIP free time makes them cost nothing, so the
				// button still shows how many will download.
				selectCount++;
				if (isVipFree) {
					continue;
				} else {
					selectPrice += temCoin;
				}
			}

		}

		// A VIP-free selection sums to 0, so the button reads 下载 rather than 结算.
		int disCountPrice = calculateDiscountedPrice(selectCount, selectPrice);

		updatePriceViews(selectPrice, disCountPrice, selectCount);

	}

	private void updatePriceViews(int price, int disCountPrice, int selectCount) {
		// The struck-through original price is shown only when a discount changed the total.
		if (price == disCountPrice) {
			selectedTotalPriceOld.setVisibility(View.GONE);
		} else {
			selectedTotalPriceOld.setVisibility(View.VISIBLE);
		}
		Paint oldPricePaint = selectedTotalPriceOld.getPaint();
		// OR-ing in the strike-through flag keeps the paint's other flags.
		oldPricePaint.setFlags(oldPricePaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		selectedTotalPriceOld.setText(price + "金币");
		String allPriceStr = disCountPrice + "金币";
		SpannableString allPriceSpannableString = new SpannableString(
				allPriceStr);
		// The amount is drawn at 22dp and the two-character coin unit at 14dp; the split relies on
		// the suffix being exactly two characters long.
		allPriceSpannableString.setSpan(new AbsoluteSizeSpan(22, true), 0,
				allPriceStr.length() - 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		allPriceSpannableString.setSpan(new AbsoluteSizeSpan(14, true),
				allPriceStr.length() - 2, allPriceStr.length(),
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		selectedTotalPrice.setText(allPriceSpannableString);

		// A non-zero price labels the button as checkout, otherwise as download; in both the first
		// two characters are large and the chapter count is small.
		if (disCountPrice > 0) {
			String tempText = "结算(" + selectCount + "章)";
			SpannableString ss = new SpannableString(tempText);
			ss.setSpan(new AbsoluteSizeSpan(22, true), 0, 2,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(14, true), 2, tempText.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			startDownloadButton.setText(ss);
		} else {
			String tempText = "下载(" + selectCount + "章)";
			SpannableString ss = new SpannableString(tempText);
			ss.setSpan(new AbsoluteSizeSpan(22, true), 0, 2,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(14, true), 2, tempText.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			startDownloadButton.setText(ss);
		}

		// The hint shows whenever nothing is selected.
		if (selectCount == 0) {
			noSelectedTv.setVisibility(View.VISIBLE);
		} else {
			noSelectedTv.setVisibility(View.GONE);
		}
	}

	/**
	 * A chapter counts as downloaded when its data file exists, is a regular file and is longer
	 * than 10 bytes.
	 */
	private boolean isChapterDownloaded(OnLineChapterInfo chapterInfo) {
		File f = new File(PathUtil.getOnlineDatPath(book.getBookID(),
				chapterInfo.getId()));
		return f.exists() && f.isFile() && f.length() > 10;
	}

	/**
	 * Rechecks every grouped chapter against the disk, clears the selection of downloaded ones and
	 * unchecks groups whose chapters are all downloaded, then refreshes the custom summary.
	 */
	private void refreshDownloadedState() {
		int groups = groupAdapter.getGroupCount();
		for (int i = 0; i < groups; i++) {
			BatchDownloadGroup group = groupAdapter.getGroup(i).getData();
			int childTotalCount =group.getChildCount();
			int childDownloadedCount = 0;
			for (int j = 0; j < childTotalCount; j++) {
				AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> item=groupAdapter.getChild(i, j);

				BatchDownloadChildStatus childStatus=item.getState();
				if(childStatus!=null){
					childStatus.setDownloaded(isChapterDownloaded(item.getData()));
					if (childStatus.isDownloaded()) {
						childDownloadedCount++;
						childStatus.setSelected(false);
					}
				}
			}



			// A group is all-downloaded only when each of its children was found on disk in this
			// pass.
			group.setAllDownloaded(childTotalCount==childDownloadedCount);

			BatchDownloadGroupStatus groupStatus=groupAdapter.getGroup(i).getState();

			if(groupStatus!=null&& group.isAllDownloaded()){
				groupStatus.setChecked(false);
			}
		}
		groupAdapter.notifyDataSetChanged();
		refreshSelectionSummary();
	}



	/**
	 * Rechecks the preset list against the disk and resets each item to selectable and unselected
	 * before recomputing its totals.
	 */
	private void refreshNormalItems() {

		List<AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus>> items	= childAdapter.getItems();

		for (AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> item:items) {

			OnLineChapterInfo data = item.getData();

			BatchDownloadChildStatus childStatus=item.getState();

			childStatus.setDownloaded(isChapterDownloaded(data));

			childStatus.setSelected(false);

			childStatus.setCurrent(false);

			childStatus.setSelectable(true);
		}


		childAdapter.notifyDataSetChanged();

		refreshBuyListSummary();
	}

	/**
	 * Applies one selection state to every child that is not downloaded, and to the checked flag
	 * of every group that is not fully downloaded.
	 */
	private void setAllSelected(boolean isSelected) {
		int childTotalCount;
		int groups = groupAdapter.getGroupCount();
		for (int i = 0; i < groups; i++) {
			BatchDownloadGroup group = groupAdapter.getGroup(i).getData();
			childTotalCount = group.getChildCount();


			for (int j = 0; j < childTotalCount; j++) {
				AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> item=groupAdapter.getChild(i, j);

				BatchDownloadChildStatus childStatus=item.getState();
				if(childStatus!=null){
					if (!childStatus.isDownloaded()) {
						childStatus.setSelected(isSelected);
					}
				}
			}

			if (!group.isAllDownloaded()) {
				groupAdapter.getGroup(i).getState().setChecked(isSelected);
			}
		}
		groupAdapter.notifyDataSetChanged();
		refreshSelectionSummary();
	}

	private void startDownload() {
		// The chapters to process come from the grouped list on the custom tab and from the whole
		// flat list on the others; both skip chapters already on disk.
		int peformChoice = radioGroup.getCheckedRadioButtonId();
		List<OnLineChapterInfo> selectedChapterList = new ArrayList<OnLineChapterInfo>();
		if (peformChoice == radioButtonCustom.getId()) {
			int groupCount = groupAdapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				int childTotalCount = groupAdapter.getGroup(i).getData().getChildCount();

				for (int j = 0; j < childTotalCount; j++) {

					AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> item=groupAdapter.getChild(i, j);

					BatchDownloadChildStatus childStatus=item.getState();
					if (childStatus!=null && childStatus.isSelected()) {

						OnLineChapterInfo info=item.getData();

						if (!isChapterDownloaded(info)) {
							selectedChapterList.add(info);
						}
					}
				}
			}
		} else {

			List<AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus>> items	= childAdapter.getItems();
			for (AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> item:items) {
				OnLineChapterInfo info=item.getData();

				if (!isChapterDownloaded(info)) {
					selectedChapterList.add(info);
				}

			}
		}
		// An empty selection only shows a toast and leaves the page open.
		if (selectedChapterList.size() == 0) {
			ToastUtil.show(this, "请选择要下载的章节！");
		} else {
			List<OnLineChapterInfo> needSyncDownChapter = new ArrayList<OnLineChapterInfo>();
			List<OnLineChapterInfo> needASyncDownChapter = new ArrayList<OnLineChapterInfo>();
			int allPrice = 0;
			// The index to return to is the first selected chapter at or after chapterIndex, or
			// the first selected chapter if all lie before it.
			startChapterIndex = -1;

			boolean isVipFree = false;
			if (book != null && book.isVip()) {
				VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
				if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
					isVipFree = true;
				}
			}

			for (OnLineChapterInfo temp : selectedChapterList) {

				if (startChapterIndex == -1
						&& temp.getTmpChapterIndex() >= chapterIndex) {
					startChapterIndex = temp.getTmpChapterIndex();
					
				}
				// Paid, unbought chapters without VIP free time go into one purchase request and
				// set the price; bought, free or VIP-free chapters are queued at once without a
				// download URL.
				if (temp.getCoin() > 0 && !isVipFree) {
					if (BookReadingActivityNew.isChapterBought(temp.getId())) {
						needASyncDownChapter.add(temp);
					} else {
						needSyncDownChapter.add(temp);
						allPrice += temp.getCoin();
					}
				} else {
					needASyncDownChapter.add(temp);
				}
			}

			if (startChapterIndex == -1) {
				startChapterIndex = selectedChapterList.get(0)
						.getTmpChapterIndex();
			}

		
			final int syncDownCount = needSyncDownChapter.size();
			// The discount tier uses the number of chapters being bought, matching what the
			// summary showed. For 100 chapters of 3 coins the request carries 240.
			int disCountPrice = calculateDiscountedPrice(syncDownCount, allPrice);
			if (syncDownCount > 0) {
				new BatchDownloadAllTask(this, book.getBookID(),
						needSyncDownChapter, disCountPrice) {

					@Override
					protected void onSuccess(Object t) throws Exception {
						handleDownloadResult((String) t);
					}

					protected void onPreExecute() throws Exception {
						super.onPreExecute();
						BatchDownloadActivity.this.showProgressDialog("处理中...");
					};

					protected void handleDownloadResult(String downUrl)
							throws Exception {
						// Chapters are queued and the page closes only when the purchase returns a
						// non-empty URL; each chapter of the task is queued with that URL.
						super.onSuccess(downUrl);
						if (!StringUtil.isEmpty(downUrl)) {
							User user = ShareRefrenceUtil.getUser();
							String userId = "";
							String lgaxy = "";
							if (user != null) {
								userId = user.getUserID();
								lgaxy = user.getLgaxy();
							}
							for (OnLineChapterInfo temp : getChapterList()) {
								ChapterDownloadTask.enqueueDownload(
										BatchDownloadActivity.this, null, temp,
										userId, lgaxy, downUrl,
										BatchDownloadActivity.this.book.getBookID());
							}
							ToastUtil.show(SupperApplication.getAppContext(), "购买成功！" + "总共花费："
									+ getTotalCoin() + "金币");
							// When some chapters were bought, the page closes only here, after the
							// purchase succeeds.
							finishWithResult(startChapterIndex);
						}
					};

					protected void onFinally() throws RuntimeException {
						super.onFinally();
						BatchDownloadActivity.this.closeProgressDialog();
					};

					protected void onException(Exception ex)
							throws RuntimeException {
						// Too few coins goes to the activity's own handling; a network error asks
						// whether to retry, and retrying runs the whole selection again.
						if (ex instanceof GoldCoinTooLittleException) {
							BatchDownloadActivity.this.handleGoldCoinTooLittle();
						} else if (ex instanceof NetworkRequestException) {
							Bundle bundle = new Bundle();
							SupperActivity.showConfirmDialog(
									BatchDownloadActivity.this, "提示", "请求出错,是否重试?",
									bundle, new ProxyOnClickListener.DialogCallBack() {

										@Override
										public void onOK(Bundle data) {
											startDownload();
										}

										@Override
										public void onCancel(Bundle data) {
										}
									}, "取消", "重试");
						} else {
							super.onException(ex);
						}
					};
				}.execute();
			}

			// Chapters that need no purchase are queued at once, even while a purchase request for
			// the others is still running.
			if (needASyncDownChapter.size() > 0) {
				User user = ShareRefrenceUtil.getUser();
				String userId = "";
				String lgaxy = "";
				if (user != null) {
					userId = user.getUserID();
					lgaxy = user.getLgaxy();
				}
				for (OnLineChapterInfo temp : needASyncDownChapter) {
					ChapterDownloadTask.enqueueDownload(this, null, temp,
							userId, lgaxy, "", book.getBookID());
				}
				// With nothing to buy the page closes now; otherwise it waits for the purchase
				// result.
				if (syncDownCount == 0) {
					finishWithResult(startChapterIndex);
				}
			}
		}
	}

	private void finishWithResult(int startChapterIndex) {
		Intent data = new Intent();
		// When launched by index the caller gets back its own chapter_index, defaulting to 0; when
		// launched by id it gets the computed start index.
		if (actionByChapterIndex
				.equalsIgnoreCase(getIntent().getAction())) {
			data.putExtra("start_chapter_id_index", getIntent().getIntExtra("chapter_index", 0));
		}else{
			data.putExtra("start_chapter_id_index", startChapterIndex);
		}
		BatchDownloadActivity.this.setResult(Activity.RESULT_OK,
				data);
		BatchDownloadActivity.this.finish();
	}

	/**
	 * Tiers by chapter count: at least 100 pays 80%, at least 40 pays 90%, at least 10 pays 95%,
	 * fewer pays in full, rounding up. For 45 chapters worth 123 coins, 123 × 0.9 = 110.7, which
	 * becomes 111.
	 */
	private int calculateDiscountedPrice(int chapterCount, int sumPrice) {
		int price = sumPrice;
		if (chapterCount >= 100) {
			price = (int) Math.ceil(price * 0.8f);
		} else if (chapterCount >= 40) {
			price = (int) Math.ceil(price * 0.9f);
		} else if (chapterCount >= 10) {
			price = (int) Math.ceil(price * 0.95f);
		}
		return price;
	}

	private void loadBookChapters() {

		// A book score of 0 or less skips the bought-chapters lookup and loads the chapter list
		// with its own progress dialog.
		if (book.getBookScore() <= 0) {
			loadChapterList(book.getBookID(), true);
			return;
		}

		new GetChapterIdListForAlreadyBoughtTask(this, book.getBookID(),
				Request_Type_For_Buyed_List.load_by_server) {

			@Override
			protected void onSuccess(HashMap<String, String> t) throws Exception {
				handleBoughtChapters(t);
			}

			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				BatchDownloadActivity.this.showProgressDialog("加载中...");
			};

			protected void handleBoughtChapters(
					HashMap<String, String> boughtChapterInfos)
					throws Exception {
				// The bought ids are stored where isChapterBought reads them, so later counts and
				// prices leave those chapters out.
				super.onSuccess(boughtChapterInfos);
				BookReadingActivityNew.setBoughtChapters(boughtChapterInfos);
			};

			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// The chapter list is loaded whether the lookup succeeded or not, reusing this
				// task's dialog, which the chapter-list task closes.
				loadChapterList(book.getBookID(), false);
			};
		}.execute();
	}

	/**
	 * Set by startDownload and passed to finishWithResult when the page closes.
	 */
	int startChapterIndex = -1;

	@Override
	public View createPinnedHeaderView() {
		View view = getLayoutInflater().inflate(R.layout.item_batch_down_group,
				null);
		// The pinned header gets a fixed 51dp height at full width, using the group row layout.
		int h = ScreenUtil.dip2px(this, 51);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, h);
		view.setLayoutParams(layoutParams);
		return view;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {

		int groupExistsCount = groupAdapter.getGroupCount();
		// Nothing to draw before any group exists; a negative position is treated as the first
		// group.
		if (groupExistsCount <= 0) {
			return;
		}
		if (firstVisibleGroupPos < 0) {
			firstVisibleGroupPos = 0;
		}

		ImageView flagIv = (ImageView) headerView
				.findViewById(R.id.item_batch_down_group_iv);
		CheckBox statusSelectCb = (CheckBox) headerView
				.findViewById(R.id.item_batch_down_group_status_select_cb);
		TextView downloadedTv = (TextView) headerView
				.findViewById(R.id.item_batch_down_group_status_download_tv);
		TextView titleTv = (TextView) headerView
				.findViewById(R.id.item_batch_down_group_title_tv);

		AdapterItem<BatchDownloadGroup, BatchDownloadGroupStatus> groupItem= groupAdapter.getGroup(firstVisibleGroupPos);

		BatchDownloadGroupStatus groupStatus=groupItem.getState();

		// The header mirrors the state of the first visible group: its checked flag, its arrow by
		// expanded state and its chapter range title.
		statusSelectCb.setChecked(groupStatus.isChecked());

		if (groupStatus.isExpanded()) {
			flagIv.setImageResource(R.drawable.arrow_down_bottom_grey);
		} else {
			flagIv.setImageResource(R.drawable.arrow_down_right_grey);
		}

		BatchDownloadGroup group= groupItem.getData();

		titleTv.setText(group.getStartTitle() + "-"
				+ group.getEndTitle());
		// A fully downloaded group hides the checkbox and shows the downloaded label; its checked
		// flag is also cleared so it cannot join a selection.
		if (group.isAllDownloaded()) {
			downloadedTv.setVisibility(View.VISIBLE);
			statusSelectCb.setChecked(false);
			statusSelectCb.setVisibility(View.GONE);
			groupStatus.setChecked(false);
		} else {
			downloadedTv.setVisibility(View.GONE);
			statusSelectCb.setVisibility(View.VISIBLE);
		}
	}

	OnAdapterItemStateChangeListener<BatchDownloadGroup,BatchDownloadGroupStatus> groupStateListener=new OnAdapterItemStateChangeListener<BatchDownloadGroup,BatchDownloadGroupStatus>() {
		@Override
		public void onStateChanged(AdapterItem<BatchDownloadGroup,BatchDownloadGroupStatus> item, View view, int... param) {
			// The adapter passes the group position as the first extra argument.
			int groupPosition=param[0];
			toggleGroupChildren(groupPosition);
		}
	};

	OnAdapterItemStateChangeListener<OnLineChapterInfo,BatchDownloadChildStatus> childStateListener=new OnAdapterItemStateChangeListener<OnLineChapterInfo,BatchDownloadChildStatus>() {
		@Override
		public void onStateChanged(AdapterItem<OnLineChapterInfo,BatchDownloadChildStatus> item, View view, int... param) {

			// Any change to a single chapter resets the action-bar item to select-all, since the
			// selection may no longer be complete.
			TextView menuItem=(TextView)getActionBarMenu().getChildItemView(0);
			menuItem.setTag(MenuStatus.select_all.name());
			menuItem.setText("全选");

			refreshSelectionSummary();

		}
	};

	private void buildChapterGroups() {
		// Groups are built once; later calls keep the existing groups and their selection.
		if (groupAdapter.getGroupCount() > 0) {
			return;
		}
		BatchDownloadGroup group = null;
		int currentGroupIndex = 0;
		OnLineChapterInfo onLineChapterInfo;

		int downloadedCount = 0;
		for (int i = 0; i < chapterList.size(); i++) {
			if (group == null) {
				group = new BatchDownloadGroup();
				group.setStartTitle("第" + (i + 1) + "章");
				group.setStartIndex(i);
				downloadedCount = 0;
			}
			onLineChapterInfo = chapterList.get(i);

			boolean isDown = isChapterDownloaded(onLineChapterInfo);
			if (isDown) {
				downloadedCount++;
			}

			// Each child gets its downloaded flag from the disk check and is marked as current
			// when it is the start chapter. For 45 chapters the groups cover 1–20, 21–40 and
			// 41–45.
			group.addItemChild(onLineChapterInfo,new BatchDownloadChildStatus( false,chapterIndex == i,isDown),childStateListener);
			// groups hold at most 20 chapters; the last group takes the rest
			if (group.getChildCount() >= 20 || i == chapterList.size() - 1) {
				// The group holding chapterIndex decides which group is scrolled to; if no group
				// holds it, the list shows group 0.
				if (addChapterGroup(group, i, downloadedCount == group.getChildCount())) {
					currentGroupIndex = groupAdapter.getGroupCount() - 1;
				}
				group = null;
			}
		}
		groupAdapter.notifyDataSetChanged();
		expandListView.setSelectedGroup(currentGroupIndex);
	}
}
