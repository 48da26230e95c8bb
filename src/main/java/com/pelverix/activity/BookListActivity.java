/*
 * Shows one paged list of books, with the source chosen by the launching Intent's action:
 * favorites, uploads, a category with sort buttons, keyword search, a special topic, a rank, the
 * VIP area, a tag, a hot tag, a partner or an author. Static factory methods build those Intents;
 * onCreate and onNewIntent pass them to applyIntent, which resets the adapter and header views and
 * starts the first load, while buildActionBarMenu sets the title and reads the intent's data
 * object. Each loader checks and sets the shared loading flag and hands its result to a
 * TempHandler, which fills the adapter, shows the retry or empty view, inserts native ads on page
 * one and clears loading when it finishes. Pull-down reloads page 1 and pull-up asks for pageIndex
 * + 1. In favorites, an action-bar button puts rows into edit mode, then deletes the selected
 * books one at a time and reloads the list after the last one.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.jallador.AdUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.adapter.VipPermissonAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.base.TaskResultTempHandler;
import com.pelverix.holder.BookListStatus;
import com.pelverix.holder.CommonStatus;
import com.pelverix.model.AdModel;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.Category;
import com.pelverix.model.Rank;
import com.pelverix.model.Special;
import com.pelverix.model.VipInfo;
import com.pelverix.model.VipPermissonItem;
import com.pelverix.task.BookCollectTask;
import com.pelverix.task.BookKeyWorsSearchTask;
import com.pelverix.task.BookListByAuthorNameTask;
import com.pelverix.task.BookListByBookTagTask;
import com.pelverix.task.BookListByHotTagIdTask;
import com.pelverix.task.BookListByPartnerIdTask;
import com.pelverix.task.BookListByUserLoveTask;
import com.pelverix.task.BookListByVipTask;
import com.pelverix.task.BookRankListLoadTask;
import com.pelverix.task.BookSearchTask;
import com.pelverix.task.BookSpecialLoadTask;
import com.pelverix.task.MyFavoritesBooksLoadTask;
import com.pelverix.task.MyUploadBooksLoadTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 书籍列表公共类，主要如下几个功能
 * <li>我的收藏</li>
 * <li>我的上传</li>
 * <li>书籍分类列表</li>
 * <li>专题列表</li>
 */
public class BookListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		PullToRefreshListView.OnRefreshListener
{

	/**
	 * The action string is the only key used to pick the loader, the title, and whether an empty
	 * result shows the retry view or the empty view. Each factory sets exactly one action. The
	 * action is compared with equals in some places and equalsIgnoreCase in others, so the values
	 * must keep their exact case.
	 */
	private static final String favoritesAction = "ACTION_MY_FAVORITIES";
	private static final String uploadsAction = "ACTION_MY_UPLOADS";
	private static final String specialAction = "ACTION_MY_SPECIAL";
	private static final String rankAction = "ACTION_MY_RANK";
	private static final String vipAction = "ACTION_VIP";
	private static final String bookTagAction = "ACTION_BOOK_TAG";
	private static final String hotTypeAction = "ACTION_HOT_TYPE";
	private static final String partnerTypeAction = "ACTION_PARTNER_TYPE";
	private static final String authorNameTypeAction = "ACTION_AUTHOR_NAME_TYPE";

	/**
	 * Unlike the other actions this one is public, so code outside the class can refer to the
	 * search action.
	 */
	public static final String searchKeyWordsAction = "ACTION_MY_SEARCH_KEY_WORDS";
	private static final String categoryAction = "ACTION_MY_CATEGORY";

	/**
	 * The list can hold a special-topic or VIP header above the books. Click positions from this
	 * view count those headers, which is why onItemClick subtracts getHeaderViewsCount before it
	 * indexes the adapter.
	 */
	@InjectView(R.id.fg_book_list_all_lv)
	PullToRefreshListView bookListView;

	@InjectView(R.id.fg_book_list_all_radio_group_layout)
	ViewGroup radioGroupLayout;

	@InjectView(R.id.fg_book_list_all_radio_group)
	RadioGroup radioGroup;

	@InjectView(R.id.fg_book_list_all_retry)
	View retryView;

	@InjectView(R.id.fg_book_list_empty)
	View emptyView;

	// 删除书籍时，屏蔽操作
	@InjectView(R.id.fg_book_list_remove_progress_loading)
	View loadingView;

	/**
	 * These are not injected. initVipHeader creates them, and only for the VIP action; otherwise
	 * they stay null, which onItemClick checks before using vipHeaderText.
	 */
	Button vipHeaderButton;
	TextView vipHeaderText;
	ScrollbarGridView vipGridView;
	@InjectView(R.id.fg_book_list_empty_tv_1)
	TextView emptyTextView1;
	@InjectView(R.id.fg_book_list_empty_tv_2)
	TextView emptyTextView2;

	/**
	 * buildActionBarMenu fills these from the intent's data object; applyIntent does not. The
	 * loaders that read them therefore depend on buildActionBarMenu having run for the current
	 * intent, and onNewIntent calls it before applyIntent for that reason.
	 */
	private Category category;
	private Special special;
	private Rank rank;
	private BookTag bookTag;

	BookListAdapter adapter = null;
	/**
	 * Holds the VIP list code. It is used as set here until applyIntent reads the "vipType" extra
	 * for the VIP action; refresh and paging then pass this field to loadVipBooks.
	 */
	private String vipType = "T5";

	/**
	 * Books checked for deletion in favorites, keyed by book ID, so checking the same book twice
	 * keeps one entry. Insertion order is kept, and delete tasks are started in that order.
	 * itemStateListener fills the map, and each finishing delete task in collectBook empties it
	 * one entry at a time.
	 */
	Map<String, Book> selectedBooks = new LinkedHashMap<String, Book>();

	/**
	 * 返回分类列表页
	 * 
	 * @param context
	 * @param category
	 *            分类对象
	 * @return
	 */
	public static Intent categoryIntent(Context context, Category category)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(BookListActivity.categoryAction);
		// Attaches the Category so that buildActionBarMenu can read it back through getIntentData
		// and use its name as the title.
		putIntentData(intent, category);
		return intent;
	}

	/**
	 * 返回收藏列表
	 * 
	 * @param context
	 * @return
	 */
	public static Intent favoritesIntent(Context context)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(BookListActivity.favoritesAction);

		return intent;
	}

	/**
	 * 返回上传列表
	 * 
	 * @param context
	 * @return
	 */
	public static Intent uploadsIntent(Context context)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(BookListActivity.uploadsAction);
		return intent;
	}

	/**
	 * 返回搜索结果列表
	 * 
	 * @param context
	 * @return
	 */
	public static Intent newIntent(Context context, String key)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(BookListActivity.searchKeyWordsAction);
		intent.putExtra("key_word", key);
		return intent;
	}

	/**
	 * 返回专题列表
	 * 
	 * @param context
	 * @return
	 */
	public static Intent specialIntent(Context context, Special special)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(BookListActivity.specialAction);
		putIntentData(intent, special);

		// The analytics count happens when the Intent is built, not when the screen opens, so each
		// call with a non-null special records one click event with its ID and name.
		if (special != null)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("special_id", special.getSeriesID());
			map.put("special_name", special.getSeriesName());
			MobclickAgent.onEventValue(SupperApplication.getAppContext(), "SPECIAL_CLICK_COUNT_CALC", map, 1);
		}

		return intent;
	}

	/**
	 * 返回排行列表
	 * 
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context, Rank rank)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(BookListActivity.rankAction);
		putIntentData(intent, rank);
		return intent;
	}

	/**
	 * Builds the VIP-area Intent. vipType chooses the list that BookListByVipTask loads, and
	 * vipChildTitle is appended to the title prefix in buildActionBarMenu.
	 */
	public static Intent getStartIntent(Context context, String vipType, String vipChildTitle)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.putExtra("vipType", vipType);
		intent.putExtra("vipChildTitle", vipChildTitle);
		intent.setAction(vipAction);
		return intent;
	}

	public static Intent bookTagIntent(Context context, BookTag bookTag)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(bookTagAction);
		putIntentData(intent, bookTag);
		return intent;
	}

	/**
	 * Hot-tag, partner and author Intents carry plain string extras instead of a data object. The
	 * loaders read the ID extra from the current intent on every call, and buildActionBarMenu
	 * reads the name extra for the title.
	 */
	public static Intent hotTagIntent(Context context, String hotTagId, String hotTagName)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(hotTypeAction);
		intent.putExtra("hot_tag_id", hotTagId);
		intent.putExtra("hot_tag_name", hotTagName);
		return intent;
	}

	public static Intent partnerIntent(Context context, String partnerId, String partnerName)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(partnerTypeAction);
		intent.putExtra("partner_id", partnerId);
		intent.putExtra("partner_name", partnerName);
		return intent;
	}

	public static Intent authorNameIntent(Context context, String authorName)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(authorNameTypeAction);
		intent.putExtra("author_name", authorName);

		return intent;
	}

	@Override
	protected int getContentView()
	{
		return R.layout.fg_book_list_all;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// applyIntent uses the injected views, so it has to run after super.onCreate.
		applyIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent is needed because refresh, paging, onItemClick and TempHandler all read the
		// action through getIntent, and without it they would keep acting on the old list.
		// buildActionBarMenu then runs before applyIntent so that category, special, rank and
		// bookTag already belong to the new intent when the first loader reads them. The loading
		// flag is not cleared here, so if an earlier load is still running, applyIntent's loader
		// returns without starting a new one.
		setIntent(intent);
		// The new list starts again at its first page.
		pageIndex = 1;
		buildActionBarMenu(intent);
		applyIntent(intent);
		logNewIntent();
	}

	/**
	 * Logs the action, the runtime class name of the intent data (null when there is none) and the
	 * current action-bar title, so the log shows which list a new intent switched to.
	 */
	private void logNewIntent()
	{
		Intent intent = this.currentIntent();

		Object data = getIntentData();
		String dataType = data != null ? data.getClass().getName() : null;

		ActionBarMenu actionBarMenu = this.getActionBarMenu();
		String actionBarTitle = actionBarMenu != null ? actionBarMenu.getTitle() : null;

		LogUtil.i(tag, "onNewIntent()," + "action=[" + intent.getAction() + "]," + "dataType=[" + dataType + "]," + "actionBarTitle=[" + actionBarTitle + "]");
	}

	@Override
	protected ActionBarMenu onActionBarCreate()
	{
		return buildActionBarMenu(getIntent());
	}

	private void applyIntent(Intent intent)
	{
		// A new adapter replaces the old one on every call, which drops the previous list's rows.
		// Headers from a previous intent are removed and their references nulled, so only the
		// header for the new action is attached.
		adapter = new BookListAdapter(this);
		if (vipHeaderView != null)
		{
			bookListView.removeHeaderView(vipHeaderView);
			vipHeaderView = null;
		}
		if (specialHeaderView != null)
		{
			bookListView.removeHeaderView(specialHeaderView);
			specialHeaderView = null;
		}

		if (BookListActivity.specialAction.equals(intent.getAction()))
		{// 专题
			addSpecialHeader((Special) getIntentData());
		}
		else if (BookListActivity.vipAction.equalsIgnoreCase(intent.getAction()))
		{// vip专区
			initVipHeader();
		}

		bookListView.setAdapter(adapter);
		bookListView.setOnRefreshListener(this);
		bookListView.setOnItemClickListener(this);

		retryView.setOnClickListener(this);

		// Starts the first load for the action. Every loader except search is given pageIndex,
		// which is 1 both at creation and after onNewIntent; search always starts at page 1. The
		// VIP branch reads vipType through getIntent(), which equals intent here because
		// onNewIntent calls setIntent first.
		if (BookListActivity.favoritesAction.equals(intent.getAction()))
		{// 我的收藏
			bookListView.setFastScrollEnabled(false);
			loadFavorites(true, pageIndex);
		}
		else if (BookListActivity.uploadsAction.equals(intent.getAction()))
		{// 我的上传
			loadUploads(true, pageIndex);
		}
		else if (BookListActivity.categoryAction.equals(intent.getAction()))
		{// 书籍分类
			radioGroupLayout.setVisibility(View.VISIBLE);
			radioGroup.setOnCheckedChangeListener(this);

			loadCategoryBooks(true, pageIndex, false);
		}
		else if (BookListActivity.searchKeyWordsAction.equals(intent.getAction()))
		{// 按关键字搜索
			searchBooks(intent.getStringExtra("key_word"), true, 1);
		}
		else if (BookListActivity.specialAction.equals(intent.getAction()))
		{// 专题
			loadSpecialBooks(true, pageIndex);
		}
		else if (rankAction.equals(intent.getAction()))
		{
			loadRankBooks(true, pageIndex);
		}
		else if (vipAction.equals(intent.getAction()))
		{
			vipType = getIntent().getStringExtra("vipType");
			loadVipBooks(true, vipType, pageIndex);
		}
		else if (BookListActivity.bookTagAction.equals(intent.getAction()))
		{
			loadBookTagBooks(true, pageIndex);
		}
		else if (BookListActivity.hotTypeAction.equals(intent.getAction()))
		{
			loadHotTagBooks(true, pageIndex);
		}
		else if (BookListActivity.partnerTypeAction.equalsIgnoreCase(intent.getAction()))
		{
			loadPartnerBooks(true, pageIndex);
		}
		else if (BookListActivity.authorNameTypeAction.equalsIgnoreCase(intent.getAction()))
		{
			loadAuthorBooks(true, pageIndex);
		}

		// The overlay starts hidden. showDeleting shows it and resetEditMode hides it again, and
		// onClick only logs taps on it.
		loadingView.setOnClickListener(this);
		loadingView.setVisibility(View.GONE);
	}

	private Intent currentIntent()
	{
		return this.getIntent();
	}

	private ActionBarMenu buildActionBarMenu(Intent intent)
	{
		// Picks a title by action. Category, special, rank and tag titles come from the data
		// object, and the other titles come from extras. An empty or null result falls back to
		// "书籍列表".
		String title = null;

		if (BookListActivity.favoritesAction.equals(intent.getAction()))
		{
			title = "我的收藏";
		}
		else if (BookListActivity.uploadsAction.equals(intent.getAction()))
		{
			title = "我的上传";
		}
		else if (BookListActivity.categoryAction.equals(intent.getAction()))
		{// 分类
			category = (Category) getIntentData();
			if (category != null)
			{
				title = category.getName();
			}
			else
			{
				title = "";
			}
		}
		else if (BookListActivity.specialAction.equals(intent.getAction()))
		{// 专题
			special = (Special) getIntentData();
			if (special != null)
			{
				title = special.getSeriesName();
			}
			else
			{
				title = "";
			}
		}
		else if (BookListActivity.rankAction.equalsIgnoreCase(intent.getAction()))
		{
			rank = (Rank) getIntentData();
			if (rank != null)
			{
				title = rank.getRankName();
			}
			else
			{
				title = "";
			}
		}
		else if (BookListActivity.vipAction.equalsIgnoreCase(intent.getAction()))
		{
			title = "VIP专区-" + intent.getStringExtra("vipChildTitle");
		}
		else if (BookListActivity.bookTagAction.equalsIgnoreCase(intent.getAction()))
		{
			bookTag = (BookTag) getIntentData();
			if (bookTag != null)
			{
				title = bookTag.getTagName();
			}
			else
			{
				title = "";
			}
		}
		else if (BookListActivity.searchKeyWordsAction.equals(intent.getAction()))
		{// 搜索
			title = intent.getStringExtra("key_word");
		}
		else if (BookListActivity.hotTypeAction.equals(intent.getAction()))
		{
			title = intent.getStringExtra("hot_tag_name");
		}
		else if (BookListActivity.partnerTypeAction.equals(intent.getAction()))
		{
			title = intent.getStringExtra("partner_name");
		}
		else if (BookListActivity.authorNameTypeAction.equalsIgnoreCase(intent.getAction()))
		{
			title = intent.getStringExtra("author_name");
		}

		if (StringUtil.isEmpty(title))
		{
			title = "书籍列表";
		}

		// Removes line breaks and trims so that a name spanning several lines fits on one line.
		// For example "Top\r\n Books " becomes "Top\n Books ", then "Top Books ", then "Top
		// Books".
		String newTitle = title.replaceAll("\r", "").replaceAll("\n", "").trim();
		ActionBarMenu actionBarMenu = this.getActionBarMenu();

		ActionBarMenu.ItemView additionItemView = null;

		// Only favorites get the edit item. Because it is the only item added, it is always child
		// 0, and onActionBarClick, switchToDeleteMode, showDeleting, resetEditMode and
		// isInDeleteMode all rely on that.
		if (BookListActivity.favoritesAction.equals(intent.getAction()))
		{
			additionItemView = new ActionBarMenu.ItemView(createEditItemView());
			additionItemView.setClickable(true);
		}

		if (actionBarMenu == null)
		{
			actionBarMenu = new ActionBarMenu(newTitle);
			if (additionItemView != null)
			{
				List<ActionBarMenu.ItemView> items = new ArrayList<ActionBarMenu.ItemView>();
				items.add(additionItemView);
				actionBarMenu.setItems(items);
			}
		}
		else
		{
			// On a new intent the existing menu is reused. Its items are cleared so that a
			// favorites edit button does not carry over to another list, and the title view's text
			// is updated directly alongside setTitle.
			actionBarMenu.removeAllItems();
			actionBarMenu.setTitle(newTitle);
			TextView textView = actionBarMenu.getTitleView();
			if (textView != null)
			{
				textView.setText(newTitle);
			}
			if (additionItemView != null)
			{
				actionBarMenu.addItemView(additionItemView);
			}
		}

		return actionBarMenu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// One listener serves both the VIP grid and the book list. In the grid, the tapped item is
		// checked and all others are unchecked by matching titles, so only one item is checked at
		// a time, and its description is shown in the header text.
		if (parent == this.vipGridView)
		{
			VipPermissonItem vipPermissonItem = vipAdapter.getItem(position).getData();
			if (vipPermissonItem != null && vipHeaderText != null)
			{
				vipHeaderText.setText(vipPermissonItem.getDesc());
				if (vipHeaderText.getVisibility() != View.VISIBLE)
					vipHeaderText.setVisibility(View.VISIBLE);

				List<AdapterItem<VipPermissonItem, CommonStatus>> items = vipAdapter.getItems();
				for (AdapterItem<VipPermissonItem, CommonStatus> adapterItem : items)
				{
					if (adapterItem.getData().getTitle().equals(vipPermissonItem.getTitle()))
					{
						adapterItem.getState().setChecked(true);
					}
					else
					{
						adapterItem.getState().setChecked(false);
					}
				}
				vipAdapter.notifyDataSetChanged();
			}

		}
		else
		{
			// Book-list positions include header rows. For example, with one VIP header, position
			// 3 maps to adapter index 2, and a tap on the header itself (position 0) is ignored.
			int headerViewCount = bookListView.getHeaderViewsCount();

			if (position < headerViewCount)
			{
				return;
			}

			position = position - headerViewCount;
			if (position < 0)
			{
				return;
			}
			AdapterEntity entity = adapter.getItem(position).getData();
			if (entity instanceof Book)
			{// 如果是书籍
				Book book = (Book) entity;

				// From favorites, the details screen is opened with the collected variant so it
				// knows the book is already collected. Every other list opens it with the plain
				// intent.
				if (BookListActivity.favoritesAction.equals(getIntent().getAction()))
				{
					startActivity(BookDetailsActivity.newCollectedIntent(this, book, true));
				}
				else
				{
					startActivity(BookDetailsActivity.newIntent(this, book));
				}
			}
			if (entity instanceof AdModel)
			{
				// An ad row reports an exposure and then a click to the ad SDK. Ad rows carry no
				// book.
				AdModel adModel = (AdModel) entity;
				NativeADDataRef nativeADDataRef = adModel.getAdDataRef();
				if (nativeADDataRef != null)
				{
					nativeADDataRef.onExposured(view);
					nativeADDataRef.onClicked(view);
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// The VIP button opens the purchase screen. The retry view hides itself and reruns the top
		// refresh for the current action.
		if (v.getId() == R.id.layout_vip_header_btn)
		{
			startActivity(VipOpenActivity.createIntent(this));
		}
		else if (v == retryView)
		{
			retryView.setVisibility(View.GONE);

			this.onTopRefresh();
		}
		else if (v == loadingView)
		{
			LogUtil.d(tag, "点击了正在删除的对话框!");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Maps each radio button ID to a category sort type by ID alone. An unknown ID keeps the
		// previous type but still reloads.
		if (checkedId == R.id.fg_book_list_all_radio_button_hot)
		{// 免费
			searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;
		}
		else if (checkedId == R.id.fg_book_list_all_radio_button_new)
		{// 最新
			searchType = BookSearchTask.BOOK_SEARCH_TYPE._new;
		}
		else if (checkedId == R.id.fg_book_list_all_radio_button_rating)
		{// 评分
			searchType = BookSearchTask.BOOK_SEARCH_TYPE._comments;
		}
		else if (checkedId == R.id.fg_book_list_all_radio_button_recommend)
		{// 推荐
			searchType = BookSearchTask.BOOK_SEARCH_TYPE._recommended;
		}
		else if (checkedId == R.id.fg_book_list_all_radio_button_good)
		{// 精品
			searchType = BookSearchTask.BOOK_SEARCH_TYPE._realfree;
		}

		// Changing the sort restarts from page 1 with a progress dialog, also while another load
		// is running: that load's result is for the old sort and is dropped (TempHandler).
		loading = false;
		loadCategoryBooks(true, 1, false);
	}

	private TextView createEditItemView()
	{
		TextView editTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.menu_edit_book_list, null);
		// The tag starts as the enum constant. Other code compares tag.toString() against
		// EditStatus names, and an enum's default toString returns its name, so it matches "edit".
		editTextView.setTag(EditStatus.edit);

		// unit is 5dp in pixels: the item is 60dp by 30dp with a 5dp right margin.
		int unit = ScreenUtil.dip2px(this, 5);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12 * unit, 6 * unit);
		layoutParams.rightMargin = unit;
		editTextView.setLayoutParams(layoutParams);

		return editTextView;
	}

	@Override
	public void onActionBarClick(View v)
	{
		super.onActionBarClick(v);
		ActionBarMenu actionBarMenu = this.getActionBarMenu();
		// Reacts only to child 0, the favorites edit/delete item. Its tag chooses between entering
		// edit mode and confirming a delete.
		if (v == actionBarMenu.getChildItemView(0))
		{
			TextView editTextView = (TextView) v;
			String status = editTextView.getTag().toString();

			if (status.equals(EditStatus.edit.name()))
			{// 编辑
				// Edit mode needs at least one row. Only Book rows get edit mode, so ad rows stay
				// plain, and the button then switches to its delete state.
				ArrayList<AdapterItem<AdapterEntity, BookListStatus>> items = adapter.getItems();

				if (items == null || items.size() == 0)// 没有数据不进入编辑状态
					return;

				for (AdapterItem<AdapterEntity, BookListStatus> adapterItem : items)
				{
					AdapterEntity adapterEntity = adapterItem.getData();
					if (adapterEntity instanceof Book)
					{
						adapterItem.getState().setEditMode(true);
					}
				}

				adapter.notifyDataSetChanged();
				this.switchToDeleteMode();
			}
			else if (status.equals(EditStatus.delete.name()))
			{// 删除
				showDeleteConfirm();
			}
		}
	}

	/**
	 * Without a selection, a toast is shown and nothing more happens. On OK, the overlay appears
	 * and one BookCollectTask with collect=false starts for each selected ID; each task removes
	 * its own ID as it finishes.
	 */
	private void showDeleteConfirm()
	{
		if ((selectedBooks == null) || (selectedBooks.size() == 0))
		{
			ToastUtil.show(this, "请选择要删除的书籍");
			return;
		}
		SupperActivity.showConfirmDialog(this, "删除提示", "是否确认删除当前书籍?", null, new ProxyOnClickListener.DialogCallBack()
		{
			@Override
			public void onOK(Bundle data)
			{
				showDeleting();
				for (String key : selectedBooks.keySet())
				{
					collectBook(false, key);
				}
			}

			@Override
			public void onCancel(Bundle data)
			{
			}

		});
	}

	private void switchToDeleteMode()
	{
		ActionBarMenu actionBarMenu = this.getActionBarMenu();
		TextView editTextView = (TextView) actionBarMenu.getChildItemView(0);
		// Here the tag is stored as the String name. createEditItemView stores the enum itself,
		// and both compare equal through toString.
		editTextView.setTag(EditStatus.delete.name());
		editTextView.setText("删除");
	}

	private void showDeleting()
	{
		loadingView.setVisibility(View.VISIBLE);
		ActionBarMenu actionBarMenu = this.getActionBarMenu();
		TextView editTextView = (TextView) actionBarMenu.getChildItemView(0);
		// The button is disabled so that no second delete can be started while the delete tasks
		// run; resetEditMode enables it again.
		editTextView.setEnabled(false);
	}

	/**
	 * Restores the button's edit tag and label and hides the overlay. It does not touch row edit
	 * states; the favorites reload in collectBook or the back-key path in onKeyDown handles those.
	 */
	private void resetEditMode()
	{
		loadingView.setVisibility(View.GONE);

		ActionBarMenu actionBarMenu = this.getActionBarMenu();
		TextView editTextView = (TextView) actionBarMenu.getChildItemView(0);
		editTextView.setTag(EditStatus.edit.name());
		editTextView.setText("编辑");
		editTextView.setEnabled(true);
	}

	/**
	 * Returns true only when child 0's tag reads "delete", ignoring case. It is false when there
	 * is no menu or no item, so lists other than favorites are never in delete mode.
	 */
	private boolean isInDeleteMode()
	{
		boolean deleteMode = false;
		ActionBarMenu actionBarMenu = this.getActionBarMenu();
		if (actionBarMenu != null)
		{
			View view = actionBarMenu.getChildItemView(0);
			if (view != null)
			{
				Object tag = view.getTag();
				if (tag != null && tag.toString().equalsIgnoreCase(EditStatus.delete.name()))
					deleteMode = true;
			}
		}
		return deleteMode;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// adapter is nulled after being destroyed. TempHandler.onResult and onFinish check for
		// null, so they ignore list results that arrive after destruction.
		adapter.destory();
		adapter = null;
		if (vipAdapter != null)
		{
			vipAdapter.destory();
		}
	}

	@Override
	public void onTopRefresh()
	{
		// Reloads page 1 for the current action without a progress dialog. Only the category list
		// asks its task to clear the cache. Search reuses keyWord, which was saved by the last
		// searchBooks call.
		if (BookListActivity.favoritesAction.equals(currentIntent().getAction()))
		{// 我的收藏
			loadFavorites(false, 1);
		}
		else if (BookListActivity.uploadsAction.equals(currentIntent().getAction()))
		{// 我的上传
			loadUploads(false, 1);
		}
		else if (BookListActivity.categoryAction.equals(currentIntent().getAction()))
		{// 分类
			loadCategoryBooks(false, 1, true);
		}
		else if (BookListActivity.specialAction.equals(currentIntent().getAction()))
		{// 专题
			loadSpecialBooks(false, 1);
		}
		else if (BookListActivity.rankAction.equals(currentIntent().getAction()))
		{// 排行
			loadRankBooks(false, 1);
		}
		else if (BookListActivity.vipAction.equals(currentIntent().getAction()))
		{
			loadVipBooks(false, this.vipType, 1);
		}
		else if (BookListActivity.bookTagAction.equals(currentIntent().getAction()))
		{
			loadBookTagBooks(false, 1);
		}
		else if (BookListActivity.searchKeyWordsAction.equals(currentIntent().getAction()))
		{// 搜索
			searchBooks(keyWord, false, 1);
		}
		else if (BookListActivity.hotTypeAction.equals(currentIntent().getAction()))
		{
			loadHotTagBooks(false, 1);
		}
		else if (BookListActivity.partnerTypeAction.equals(currentIntent().getAction()))
		{
			loadPartnerBooks(false, 1);
		}
		else if (BookListActivity.authorNameTypeAction.equalsIgnoreCase(currentIntent().getAction()))
		{
			loadAuthorBooks(false, 1);
		}
	}

	@Override
	public boolean onBottomRefresh()
	{
		if (adapter == null)
			return false;

		// Fewer than 25 rows means there is no further page to load. The count includes inserted
		// ad rows, so a list of 20 books with 3 ads (23 rows) returns false without loading.
		if (adapter.getCount() < 25)
			return false;

		// Requests pageIndex + 1. pageIndex only advances in TempHandler.onResult when a page
		// comes back non-empty, so after an empty page the next pull asks for the same page number
		// again. The method returns true even when the loader's loading guard skips the request.
		if (BookListActivity.favoritesAction.equals(currentIntent().getAction()))
		{// 我的收藏
			loadFavorites(false, pageIndex + 1);
		}
		else if (BookListActivity.uploadsAction.equals(currentIntent().getAction()))
		{// 我的上传
			loadUploads(false, pageIndex + 1);
		}
		else if (BookListActivity.categoryAction.equals(currentIntent().getAction()))
		{// 分类
			loadCategoryBooks(false, pageIndex + 1, false);
		}
		else if (BookListActivity.specialAction.equals(currentIntent().getAction()))
		{// 专题
			loadSpecialBooks(false, pageIndex + 1);
		}
		else if (BookListActivity.rankAction.equals(currentIntent().getAction()))
		{// 排行
			loadRankBooks(false, pageIndex + 1);
		}
		else if (BookListActivity.vipAction.equals(currentIntent().getAction()))
		{
			loadVipBooks(false, this.vipType, pageIndex + 1);
		}
		else if (BookListActivity.bookTagAction.equals(currentIntent().getAction()))
		{
			loadBookTagBooks(false, pageIndex + 1);
		}
		else if (BookListActivity.searchKeyWordsAction.equals(currentIntent().getAction()))
		{// 搜索
			searchBooks(keyWord, false, pageIndex + 1);
		}
		else if (BookListActivity.hotTypeAction.equals(currentIntent().getAction()))
		{
			loadHotTagBooks(false, pageIndex + 1);
		}
		else if (BookListActivity.partnerTypeAction.equals(currentIntent().getAction()))
		{
			loadPartnerBooks(false, pageIndex + 1);
		}
		else if (BookListActivity.authorNameTypeAction.equalsIgnoreCase(currentIntent().getAction()))
		{
			loadAuthorBooks(false, pageIndex + 1);
		}

		return true;
	}

	/**
	 * True for actions whose empty result shows the retry view. Search, uploads, favorites, tag
	 * and VIP return false; TempHandler.onFinish gives search its own branch, and the rest show
	 * the empty view instead. The method expects a non-null action, which every factory sets.
	 */
	private boolean isRetryAction()
	{
		String action = currentIntent().getAction();
		return !action.equals(BookListActivity.searchKeyWordsAction)//
				&& !action.equals(BookListActivity.uploadsAction)//
				&& !action.equals(BookListActivity.favoritesAction)//
				&& !action.equalsIgnoreCase(BookListActivity.bookTagAction)//
				&& !BookListActivity.vipAction.equals(action);
	}

	// 存储当前页码
	int pageIndex = 1;
	/**
	 * The current category sort. Each TempHandler copies it when it is constructed and later
	 * compares the copy against this field.
	 */
	BookSearchTask.BOOK_SEARCH_TYPE searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;

	/**
	 * One handler is created for each list request. pageNumber decides whether rows are cleared
	 * before the new ones are added, showProgress controls the loading dialog, and type holds the
	 * sort that was current when the request started.
	 */
	private class TempHandler implements TaskResultTempHandler<List<Book>>
	{
		private int pageNumber = 1;
		private boolean showProgress = false;
		private final BookSearchTask.BOOK_SEARCH_TYPE type = searchType;

		public TempHandler(int pageNumber, boolean showProgress)
		{
			this.pageNumber = pageNumber;
			this.showProgress = showProgress;
		}

		@Override
		public void onStart() throws Exception
		{
			if (showProgress)
				showProgressDialog("加载中...");
		}

		@Override
		public void onResult(List<Book> result) throws Exception
		{
			// Results are ignored if the activity has been destroyed or the sort has changed since
			// the request. Page 1 clears the rows before the empty check, so a refresh that
			// returns nothing leaves an empty list instead of stale rows.
			if (adapter == null || type != searchType)
				return;
			if (pageNumber == 1)
			{
				adapter.clearItems();
			}

			if (result == null || result.size() == 0)
			{
				adapter.notifyDataSetChanged();
				return;
			}
			// Only a non-empty page is recorded, so pageIndex always names the last page that
			// returned books.
			pageIndex = pageNumber;

			// Favorites rows get itemStateListener and start in edit mode when delete mode is
			// active, so books loaded while selecting can be selected too. Other lists add rows
			// without a listener.
			if (BookListActivity.favoritesAction.equals(BookListActivity.this.currentIntent().getAction()))
			{
				for (Book book : result)
				{
					adapter.addItem(book, new BookListStatus(isInDeleteMode(), false), itemStateListener);

				}
			}
			else
			{
				for (Book book : result)
				{
					adapter.addItem(book, new BookListStatus(false, false));
				}
			}
		}

		@Override
		public void onException(Exception e) throws RuntimeException
		{

		}

		@Override
		public void onFinish() throws RuntimeException
		{
			// A handler for an old sort returns before it touches loading or the refresh
			// indicators; onCheckedChanged has already cleared loading for the new request.
			if (type != searchType)
				return;
			boolean closeProgress = true;
			if (adapter != null)
			{

				// An empty search result falls back to loadUserLoveBooks and leaves the progress
				// dialog open, because that task's onFinally closes it.
				if (BookListActivity.searchKeyWordsAction.equalsIgnoreCase(getIntent().getAction()))
				{
					if (adapter.getCount() <= 0)
					{
						loadUserLoveBooks();
						closeProgress = false;
					}
					else
					{
						retryView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
					}
				}
				else if (isRetryAction())
				{
					if (adapter.getCount() <= 0)
					{
						retryView.setVisibility(View.VISIBLE);
					}
					else
					{
						retryView.setVisibility(View.GONE);
					}
				}
				else if (adapter.getCount() <= 0)
				{
					emptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					emptyView.setVisibility(View.GONE);
				}

				// Ads are requested only for page 1 and only when the retry view is hidden. Four
				// ads are requested on Wi-Fi and one otherwise.
				if (//
				retryView.getVisibility() == View.GONE //
						&& pageNumber == 1//最初显示页加载广告
				)
				{
					NativeAD nativeAD = new NativeAD(BookListActivity.this, AdUtil.appId, AdUtil.posId, new NativeAD.NativeAdListener()
					{
						@Override
						public void onADLoaded(List<NativeADDataRef> list)
						{
							if (list == null || list.size() == 0)
								return;

							// Ads are inserted at adapter index 5, then every 6 rows. With 20 book
							// rows, the first ad goes to 5; the following rows shift down by one,
							// so the next goes to 11 with five books in between. Skipped ads
							// (those whose title plus description contains the credit-card
							// keyword) use no slot, and insertion stops once the index reaches the
							// row count.
							int advIndex = 5;

							for (NativeADDataRef nativeADDataRef : list)
							{

								String allTxt = nativeADDataRef.getTitle() + nativeADDataRef.getDesc();

								if (allTxt.contains("信用卡"))
									continue;

								if (advIndex < adapter.getCount())
								{
									adapter.addItem(advIndex, new AdModel(nativeADDataRef), null);
									advIndex += 6;
								}
								else
									break;
							}
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onNoAD(int i)
						{
						}

						@Override
						public void onADStatusChanged(NativeADDataRef nativeADDataRef)
						{
						}
					});
					nativeAD.loadAD(NetworkUtil.isWifi(BookListActivity.this) ? 4 : 1);
				}

				adapter.notifyDataSetChanged();
			}

			if (showProgress)
			{
				if (closeProgress)
					closeProgressDialog();
			}
			// loading is cleared and both refresh indicators are completed whichever direction
			// started the load, so the next pull or sort change can start a request.
			loading = false;

			bookListView.setBottomRefreshComplete();

			bookListView.setTopRefreshComplete();
		}

	}

	/**
	 * 加载用户喜欢的书籍
	 */
	private void loadUserLoveBooks()
	{
		BookListByUserLoveTask loveTask = new BookListByUserLoveTask(this)
		{
			@Override
			protected void onSuccess(List<Book> books) throws Exception
			{
				super.onSuccess(books);

				if (books == null || books.size() == 0)
				{
					adapter.notifyDataSetChanged();
					return;
				}

				pageIndex = 1;

				for (Book book : books)
				{
					adapter.addItem(book, new BookListStatus(false, false));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onException(Exception e) throws RuntimeException
			{
				super.onException(e);
				retryView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				super.onFinally();
				if (adapter.getCount() <= 0)
				{
					retryView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					retryView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

					emptyTextView1.setText("抱歉，没找到你要的书哦 ⊙︿⊙");
					emptyTextView2.setText("猜你喜欢");
					emptyTextView2.setVisibility(View.VISIBLE);
				}

				closeProgressDialog();
			}
		};
		loveTask.execute();
	}

	/**
	 * Mirrors each favorites row's selected state into selectedBooks by book ID. Deselecting
	 * removes the entry, and rows that are not books are ignored.
	 */
	private final OnAdapterItemStateChangeListener<AdapterEntity, BookListStatus> itemStateListener = new OnAdapterItemStateChangeListener<AdapterEntity, BookListStatus>()
	{
		@Override
		public void onStateChanged(AdapterItem<AdapterEntity, BookListStatus> item, View parent, int... states)
		{
			boolean selected = item.getState().isSelected();

			AdapterEntity data = item.getData();
			if (data instanceof Book)
			{
				Book book = (Book) data;

				if (selected)
				{
					selectedBooks.put(book.getBookID(), book);
				}
				else
				{
					selectedBooks.remove(book.getBookID());
				}
			}
		}
	};

	/**
	 * Removes one favorite (collect is false from showDeleteConfirm). As each task finishes, it
	 * drops its ID from selectedBooks. When the map is empty, edit mode is reset and favorites
	 * page 1 is reloaded without a dialog through a TempHandler; because isInDeleteMode is false
	 * by then, the new rows come back out of edit mode. This reload does not check or set the
	 * loading flag.
	 */
	private void collectBook(boolean collect, String bookID)
	{
		new BookCollectTask(this, bookID, collect)
		{
			@Override
			protected void onFinally() throws RuntimeException
			{
				String bookID = getBookId();

				selectedBooks.remove(bookID);

				if (selectedBooks.size() == 0)
				{
					resetEditMode();
					new MyFavoritesBooksLoadTask(BookListActivity.this, 1)
					{
						@Override
						protected void onException(Exception e) throws RuntimeException
						{
							// As in loadFavorites, an OperationCanceledException closes the screen
							// instead of being passed to the default handling.
							if (e instanceof OperationCanceledException)
							{
								BookListActivity.this.finish();
							}
							else
								super.onException(e);
						}

					}.setTaskResultHandler(new TempHandler(1, false)).execute();
				}

			}
		}.execute();
	}

	/**
	 * The last key passed to searchBooks. onTopRefresh and onBottomRefresh reuse it, since they
	 * take no key from the intent.
	 */
	String keyWord = null;

	/**
	 * 得到指定关键字的书籍
	 * 
	 * @param key
	 *            关键字
	 * @param refreshDialog
	 *            是否加载进度对话框
	 * @param pageNumber
	 */
	private void searchBooks(String key, boolean refreshDialog, int pageNumber)
	{
		if (loading)
			return;
		loading = true;

		keyWord = key;

		new BookKeyWorsSearchTask(this, key, pageNumber)
		{
			@Override
			protected void onSuccess(List<Book> t) throws Exception
			{
				super.onSuccess(t);
			}

		}.setTaskResultHandler(new TempHandler(pageNumber, refreshDialog)).execute();
	}

	/**
	 * Allows one list request at a time. Each loader returns immediately while the flag is set,
	 * sets it before starting its task, and TempHandler.onFinish clears it; onCheckedChanged
	 * clears it early to force a new sort request.
	 */
	volatile boolean loading = false;

	/**
	 * 得到用户上传的书籍
	 * 
	 * @param refresh
	 * @param pageNumber
	 */
	private void loadUploads(boolean refresh, int pageNumber)
	{
		if (loading)
			return;
		loading = true;
		new MyUploadBooksLoadTask(this, pageNumber)
		{
			@Override
			protected void onException(Exception e) throws RuntimeException
			{
				super.onException(e);

				// Here super.onException runs first and the screen then closes for an
				// OperationCanceledException. loadFavorites instead skips super for that case.
				if (e instanceof OperationCanceledException)
				{
					BookListActivity.this.finish();
				}
			}
		}.setTaskResultHandler(new TempHandler(pageNumber, refresh)).execute();

	}

	/**
	 * 加载专题内的书籍
	 * 
	 * @param refresh
	 * @param pageNumber
	 */
	private void loadSpecialBooks(boolean refresh, int pageNumber)
	{
		if (loading)
			return;
		loading = true;
		// special comes from buildActionBarMenu, which reads the intent data for the special
		// action.
		new BookSpecialLoadTask(this, special.getSeriesID(), pageNumber).setTaskResultHandler(new TempHandler(pageNumber, refresh)).execute();
	}

	/**
	 * 加载排行榜
	 * 
	 * @param refresh
	 * @param pageNumber
	 */
	private void loadRankBooks(boolean refresh, int pageNumber)
	{
		if (loading)
			return;
		loading = true;
		new BookRankListLoadTask(this, rank, pageNumber).setTaskResultHandler(new TempHandler(pageNumber, refresh)).execute();
	}

	private void loadVipBooks(boolean refresh, String vipCode, int pageNumber)
	{
		if (loading)
			return;
		loading = true;
		new BookListByVipTask(this, vipCode, pageNumber).setTaskResultHandler(new TempHandler(pageNumber, refresh)).execute();
	}

	private void loadBookTagBooks(boolean refresh, int pageNumber)
	{
		// Without a tag, the method returns before setting loading, so no request is made and the
		// guard stays open.
		if (loading || bookTag == null)
			return;

		loading = true;
		new BookListByBookTagTask(this, bookTag.getTagID(), pageNumber).setTaskResultHandler(new TempHandler(pageNumber, refresh)).execute();
	}

	/**
	 * 加载我的收藏
	 * 
	 * @param refresh
	 * @param pageNumber
	 */
	private void loadFavorites(boolean refresh, int pageNumber)
	{
		if (loading)
			return;
		loading = true;
		new MyFavoritesBooksLoadTask(this, pageNumber)
		{
			@Override
			protected void onException(Exception e) throws RuntimeException
			{
				if (e instanceof OperationCanceledException)
				{
					BookListActivity.this.finish();
				}
				else
					super.onException(e);
			}
		}.setTaskResultHandler(new TempHandler(pageNumber, refresh)).execute();
	}

	protected void loadCategoryBooks(boolean refreshFlag, int pageNumber, boolean clearCache)
	{
		if (loading)
		{
			return;
		}
		loading = true;

		// A missing category sends ID 0 to the search task.
		int categoryID = category != null ? category.getId() : 0;
		BookSearchTask bookSearchTask = new BookSearchTask(BookListActivity.this, categoryID, searchType, pageNumber);
		bookSearchTask.setTaskResultHandler(new TempHandler(pageNumber, refreshFlag));
		bookSearchTask.setClearCache(clearCache);
		bookSearchTask.execute();
	}

	private void loadHotTagBooks(boolean refreshFlag, int pageNumber)
	{
		if (loading)
			return;
		loading = true;

		// The ID is read from the current intent on every call, so after onNewIntent, paging and
		// refresh use the new extras.
		String tagId = this.currentIntent().getStringExtra("hot_tag_id");

		new BookListByHotTagIdTask(this, tagId, pageNumber).setTaskResultHandler(new TempHandler(pageNumber, refreshFlag)).execute();
	}

	private void loadPartnerBooks(boolean refreshFlag, int pageNumber)
	{
		if (loading)
			return;
		loading = true;

		String partnerId = this.currentIntent().getStringExtra("partner_id");

		new BookListByPartnerIdTask(this, partnerId, pageNumber).setTaskResultHandler(new TempHandler(pageNumber, refreshFlag)).execute();
	}

	private void loadAuthorBooks(boolean refreshFlag, int pageNumber)
	{
		if (loading)
			return;
		loading = true;

		String authorName = this.currentIntent().getStringExtra("author_name");

		new BookListByAuthorNameTask(this, authorName, pageNumber).setTaskResultHandler(new TempHandler(pageNumber, refreshFlag)).execute();
	}

	View specialHeaderView = null;

	/**
	 * 添加一个专题头部
	 * 
	 * @param special
	 */
	private void addSpecialHeader(Special special)
	{
		// No header is added when special is null or its image URL is blank. The image fills the
		// screen width minus a 10dp margin on each side, at half that height. For example, a
		// 1080px screen at density 3 gives a 30px margin, so the image is 1020px wide and 510px
		// tall.
		if (special == null)
		{
			return;
		}
		String imageUrl = special.getGenericImageURL(1);

		if (imageUrl == null || imageUrl.trim().length() == 0)
		{
			return;
		}
		int screenWidth = SupperApplication.getScreenWidth();
		int margin = ScreenUtil.dip2px(this, 10);
		int width = screenWidth - margin * 2;
		int height = width / 2;
		specialHeaderView = LayoutInflater.from(this).inflate(R.layout.act_book_list_special_detail_header, null);

		ImageView imageView = (ImageView) specialHeaderView.findViewById(R.id.book_list_special_header_iv);
		ImageUtil.setLayoutParamsByPX(imageView, width, height);

		TextView synopsisView = (TextView) specialHeaderView.findViewById(R.id.book_list_special_header_synopsis);
		String synopsis = special.getSeriesDesc();

		// The synopsis is shown only when it is not blank; otherwise its view is removed from the
		// layout with GONE.
		if (synopsis != null && synopsis.trim().length() != 0)
		{
			synopsisView.setVisibility(View.VISIBLE);
			synopsisView.setText(synopsis);
		}
		else
		{
			synopsisView.setVisibility(View.GONE);
		}

		ImageLoaderUtil.displaySpecialCover(imageUrl, special, imageView);

		bookListView.addHeaderView(specialHeaderView);
	}

	/**
	 * The two states of the favorites action button. They are stored as the button's tag and
	 * compared by name.
	 */
	public enum EditStatus
	{
		edit, delete
	}

	/**
	 * Both are set only in VIP mode. applyIntent removes the header and nulls vipHeaderView on the
	 * next intent, but keeps vipAdapter until onDestroy destroys it.
	 */
	VipPermissonAdapter vipAdapter = null;
	View vipHeaderView = null;

	/**
	 * Inflates the VIP header, fills its grid with fixed privilege items, sends grid taps and the
	 * button to this activity's listeners, and attaches the header above the book rows before
	 * applyIntent sets the list adapter.
	 */
	private void initVipHeader()
	{
		vipHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_vip_header, null);
		vipHeaderButton = (Button) vipHeaderView.findViewById(R.id.layout_vip_header_btn);
		vipHeaderText = (TextView) vipHeaderView.findViewById(R.id.layout_vip_header_tv);
		vipGridView = (ScrollbarGridView) vipHeaderView.findViewById(R.id.layout_vip_header_gv);

		vipAdapter = new VipPermissonAdapter(this);

		this.addVipItems();

		vipGridView.setAdapter(vipAdapter);
		vipGridView.setOnItemClickListener(this);
		vipHeaderButton.setOnClickListener(this);
		bookListView.addHeaderView(vipHeaderView);
	}

	private void addVipItems()
	{
		// All items start unchecked. Titles must stay distinct, because onItemClick decides which
		// item to check by comparing titles.
		vipAdapter.addItem(new VipPermissonItem(R.drawable.ic_vip_zhun_gui_shen_feng, "尊贵身份", "在个人中心点亮VIP标识"), new CommonStatus(false));
		vipAdapter.addItem(new VipPermissonItem(R.drawable.ic_vip_free_area, "VIP免费专区", "可免费阅读VIP专区内的所有书籍"), new CommonStatus(false));
		vipAdapter.addItem(new VipPermissonItem(R.drawable.ic_vip_no_advert, "畅读无广告", "在所有界面中无任何广告骚扰"), new CommonStatus(false));
		vipAdapter.addItem(new VipPermissonItem(R.drawable.ic_vip_other_permiss, "其它特权", "更多VIP特权敬请期待"), new CommonStatus(false));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, so returning from the purchase screen updates the VIP button
		// label.
		refreshVipButton();
	}

	private void refreshVipButton()
	{
		if (vipHeaderView != null)
		{
			VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
			// A missing VipInfo counts as 0, so the label changes only when the free VIP time is
			// positive; nothing here sets it back.
			long vipFreeFeeTime = vipInfo != null ? vipInfo.getVipFreeTime() : 0;
			if (vipFreeFeeTime > 0)
			{
				vipHeaderButton.setText("继续订购VIP服务");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// The first Back press in favorites delete mode leaves delete mode instead of closing the
		// screen: it clears the selection and turns off edit mode and selection on every row.
		// Other key presses go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK//
				&& event.getRepeatCount() == 0//
				&& BookListActivity.favoritesAction.equals(currentIntent().getAction())//
				&& this.isInDeleteMode()//
		)
		{
			resetEditMode();
			selectedBooks.clear();

			for (AdapterItem<AdapterEntity, BookListStatus> adapterItem : adapter.getItems())
			{
				if (adapterItem.getState() != null)
				{
					adapterItem.getState().setEditMode(false);
					adapterItem.getState().setSelected(false);
				}
			}

			adapter.notifyDataSetChanged();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
