/*
 * Shows one book list passed in the intent: a header with its cover, title, description, creator
 * and date, then a paged list of its books, a short preview of gold grants, and counts of grants
 * and collections. onActionBarCreate reads the Special from the intent. It must run before
 * onCreate's header setup and loaders, because they all dereference it. Background tasks load the
 * books, the grant list and the extra info; grants and collect changes trigger a reload of the
 * grant list and extra info. The collect icon keeps its current state as a "1"/"0" view tag, which
 * onClick reads to choose between collecting and uncollecting.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.adapter.SpecialBookGrantedAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.HttpService;
import com.pelverix.model.Book;
import com.pelverix.model.Grant;
import com.pelverix.model.Special;
import com.pelverix.model.SpecialBookExtraInfo;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookSpecialLoadTask;
import com.pelverix.task.specialbook.CollectSpecialBookTask;
import com.pelverix.task.specialbook.GrantTask;
import com.pelverix.task.specialbook.LoadGrantedListTask;
import com.pelverix.task.specialbook.LoadSpecialBookExtraInfoTask;
import com.pelverix.task.specialbook.UnCollectSpecialBookTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.widget.GrantDialog;

import java.util.List;

import roboguice.inject.InjectView;

public class SpecialBookDetailsActivity extends SupperActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	@InjectView(R.id.act_special_book_detail_lv)
	ScrollbarListView bookListView;

	@InjectView(R.id.fg_book_list_all_retry)
	View retryView;

	@InjectView(R.id.act_special_book_detail_grant_total_goldnum_tv)
	TextView grantGoldNumTv;

	@InjectView(R.id.act_special_book_detail_grant_tv)
	TextView grantTv;

	@InjectView(R.id.act_special_book_detail_grant_total_people_count_tv)
	TextView grantPeopleCountTv;

	@InjectView(R.id.act_special_book_detail_grant_list_view)
	ScrollbarListView grantListView;

	/**
	 * These header views are assigned in initHeader and stay null until it has run.
	 */
	TextView collectCountTv;
	ImageView collectIcon;

	TextView titleTv;
	TextView descTv;
	CircleImageView createUserIcon;
	TextView createUserNameTv;
	TextView createTimeTv;
	ImageView headerIcon;

	private LayoutInflater inflater;

	private Special special;

	private BookListAdapter bookListAdapter;
	private SpecialBookGrantedAdapter grantedAdapter;

	/**
	 * Released in onDestroy.
	 */
	ShareUtil shareHelper = null;

	public static Intent newIntent(Context context, Special bookSpecialModel){
		Intent intent = new Intent(context,SpecialBookDetailsActivity.class);
		intent.putExtra("sbm", bookSpecialModel);
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_special_book_details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(shareHelper==null){
			shareHelper = new ShareUtil(this);
		}
		inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is added to bookListView before setAdapter, which older Android versions
		// require for list headers.
		initHeader();
		bookListAdapter = new BookListAdapter(this);
		bookListView.setOnItemClickListener(this);
		retryView.setOnClickListener(this);
		bookListView.setAdapter(bookListAdapter);
		loadBooks(true);
		grantPeopleCountTv.setOnClickListener(this);
		grantTv.setOnClickListener(this);
		grantedAdapter=new SpecialBookGrantedAdapter(this, 1);
		grantListView.setAdapter(grantedAdapter);
		loadGrantedList();
		loadExtraInfo();
		// If the logged-in user created this list (user IDs compared case-insensitively), the
		// collect icon is disabled and the grant button is hidden. With no logged-in user, both
		// controls keep their layout defaults.
		User user=ShareRefrenceUtil.getLoginUser();
		if(user!=null){
			if(StringUtil.toLowerCase(user.getUserID())
					.equals(
							StringUtil.toLowerCase(special.getCreateUserID()))){
				collectIcon.setEnabled(false);
				collectIcon.setClickable(false);
				grantTv.setVisibility(View.GONE);
			}else{
				collectIcon.setEnabled(true);
				collectIcon.setClickable(true);
				collectIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bookListAdapter!=null){
			bookListAdapter.destory();
		}
		if(grantedAdapter!=null){
			grantedAdapter.destory();
		}
		if(shareHelper!=null){
			shareHelper.release();
		}
	}

	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		// A grant change from elsewhere refreshes both the grant preview and the totals.
		if(event.getWhat()==SettingService.EVENT_GRANT_CHANGED){
			loadGrantedList();
			loadExtraInfo();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// List positions include header rows: with one header, position 1 maps to adapter item 0,
		// and a tap on the header gives -1 and is ignored.
		int offSet=this.bookListView.getHeaderViewsCount();
		position=position-offSet;
		if (position >= 0) {
			startActivity(BookDetailsActivity.newIntent(this, (Book) this.bookListAdapter.getItem(position).getData()));
		}
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		// This is the only place special is assigned.
		special=(Special)getIntent().getSerializableExtra("sbm");
		ActionBarMenu actionBarMenu=new ActionBarMenu("书单详情");
		ActionBarMenu.ItemView shareItem=new ActionBarMenu.ItemView(createActionBarTextView("分享", 16));
		shareItem.setClickable(true);
		actionBarMenu.setItems(java.util.Collections.singletonList(shareItem));
		return actionBarMenu;
	}

	@Override
	public void onActionBarClick(View view) {
		super.onActionBarClick(view);
		// Item 0 is the only action-bar item added, the share text view; only the list description
		// is shared.
		if(view==getActionBarMenu().getChildItemView(0)){
			String msg = special.getSeriesDesc();
			shareHelper.setShareContent(msg, null, null);
			shareHelper.share();
		}
	}

	private void initHeader() {
		View view=inflater.inflate(R.layout.layout_special_book_list_details_header, null);

		headerIcon=(ImageView)view.findViewById(R.id.special_bld_header_icon);

		// The padding is 0 dip, so the width works out to the full screen width and the height to
		// half of it; a 1080 px screen gives a 1080×540 cover.
		if(StringUtil.isNotEmpty(special.getGenericImageURL(1))){
			int padding = ScreenUtil.dip2px(this, 0.0F);
			int columnWidth=(SupperApplication.getScreenWidth() - (padding*0+padding*2))/1;
			int h=columnWidth/2;
			ImageUtil.setLayoutParamsByPX(headerIcon, columnWidth, h);
			ImageLoaderUtil.displaySpecialCover(special.getGenericImageURL(1), special, headerIcon);
			headerIcon.setVisibility(View.VISIBLE);
		}else{
			headerIcon.setVisibility(View.GONE);
		}

		titleTv=(TextView)view.findViewById(R.id.special_bld_header_special_book_title);
		descTv=(TextView)view.findViewById(R.id.special_bld_header_desc);

		createUserIcon=(CircleImageView)view.findViewById(R.id.layout_special_book_list_details_header_create_user_icon);
		createUserNameTv=(TextView)view.findViewById(R.id.layout_special_book_list_details_header_create_user_name);
		createTimeTv=(TextView)view.findViewById(R.id.layout_special_book_list_details_header_create_time);

		titleTv.setText(special.getSeriesName());
		descTv.setText(StringUtil.decode(special.getSeriesDesc()));
		createUserNameTv.setText(special.getCreateNickName());

		if(StringUtil.isNotEmpty(special.getUserIconUrl())){
			ImageLoaderUtil.displayOtherUserAvatar(HttpService.buildImageUrl(special.getUserIconUrl()), createUserIcon);
		}
		String createTime=special.getCreateDate();
		if(StringUtil.isNotEmpty(createTime)) {
			// Keeps only the text before the first space, which drops a time part that follows the
			// date.
			createTimeTv.setText(createTime.split(" ")[0]);
		}else{
			createTimeTv.setText("");
		}

		this.collectIcon=(ImageView)view.findViewById(R.id.layout_special_book_list_details_header_is_collect_cb);
		this.collectIcon.setOnClickListener(this);

		// Sets the icon and its tag from CollectSpecialBookTask.isCollected before any request
		// runs.
		setCollectedState(CollectSpecialBookTask.isCollected(special.getSeriesID()));

		this.collectCountTv=(TextView)view.findViewById(R.id.layout_special_book_list_details_header_collect_count_tv);
		bookListView.addHeaderView(view);


	}


	@Override
	public void onClick(View view) {

		//点击重试按钮
		if(view==this.retryView){
			loadBooks(true);
		}
		else
		if(view==this.grantPeopleCountTv){
			startActivity(SpecialBookGrantedListActivity.newIntent(this, special));
		}
		else if(view==this.grantTv){
			showGrantDialog(this);
		}else if(view==this.collectIcon){
			// Despite its name, the flag is true when the list should be collected: a tag of "1"
			// (already collected) leads to uncollecting, and any other tag or no tag leads to
			// collecting.
			boolean isCollected= true;
			Object tag=view.getTag();
			if(tag!=null){
				isCollected=!("1".equals(tag.toString()));
			}
			if(isCollected){
				collectBook();
			}else{
				uncollectBook();
			}
		}

	}


	/**
	 * The loading flag drops calls made while a load is in progress. The page passed in is the
	 * last one that loaded successfully, and onSuccess copies the task's page back into pageIndex.
	 */
	private void loadBooks(boolean show){
		if(loading) return;
		if(show) {
			showProgressDialog("加载中...");
		}
		//加载书列表
		new BookSpecialLoadTask(this,special,pageIndex){

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				loading=true;
			}

			@Override
			protected void onSuccess(List<Book> books) throws Exception {
				super.onSuccess(books);
				// A null or empty result changes nothing: the current rows and the retry view's
				// visibility stay as they are.
				if(books==null||books.size()==0||bookListAdapter==null){
					return;
				}
				retryView.setVisibility(View.GONE);
				// Page 1 replaces the rows, and later pages are appended.
				if(getPage()==1){
					bookListAdapter.clearItems();
				}
				pageIndex=getPage();
				for(Book book:books){
					bookListAdapter.addItem(book,null);
				}
				bookListAdapter.notifyDataSetChanged();
			}


			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				// The retry view appears only when the first page fails; a failure on a later page
				// keeps the rows already loaded.
				if (getPage() == 1) {
					retryView.setVisibility(View.VISIBLE);
				} else {
					retryView.setVisibility(View.GONE);
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				SpecialBookDetailsActivity.this.closeProgressDialog();
				// Cleared in onFinally so the retry button works again after either success or
				// failure.
				loading=false;
			}

		}.execute();
	}

	/**
	 * The tag mirrors the drawable so that onClick can tell the current state without asking the
	 * server.
	 */
	private void setCollectedState(boolean collected){
		if(collected){
			this.collectIcon.setImageResource(R.drawable.ic_book_collect_selected);
			this.collectIcon.setTag("1");
		}else{
			this.collectIcon.setImageResource(R.drawable.ic_book_collect);
			this.collectIcon.setTag("0");
		}
	}


	/**
	 * 收藏书单
	 */
	private void collectBook(){
		// Collect and uncollect share this flag, so only one of the two requests runs at a time;
		// it is cleared in onFinally.
		if(collecting){
			return;
		}
		collecting = true;
		new CollectSpecialBookTask(this,special.getSeriesID()){

			@Override
			protected void onSuccess(Boolean success) throws Exception {
				String msgText=success?"收藏成功":"收藏失败";
				// A false result shows the list as not collected, then the count is reloaded.
				setCollectedState(success);
				loadExtraInfo();
				ToastUtil.show(SpecialBookDetailsActivity.this.getApplicationContext(), msgText);
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				LogUtil.e(this.tag, "collect Exception:",e);

			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				collecting = false;
			}
		}.execute();
	}

	/**
	 * 取消收藏书单
	 */
	private void uncollectBook(){
		if(collecting){
			return;
		}
		collecting = true;
		new UnCollectSpecialBookTask(this,special.getSeriesID()){

			@Override
			protected void onSuccess(Boolean success) throws Exception {
				String msgText=success?"取消收藏成功":"取消收藏失败";
				// A successful uncollect shows the not-collected icon, and a failed one keeps the
				// collected icon.
				setCollectedState(!success);
				loadExtraInfo();
				ToastUtil.show(SpecialBookDetailsActivity.this.getApplicationContext(), msgText);
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				LogUtil.e(this.tag, "collect Exception:",e);

			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				collecting = false;
			}
		}.execute();
	}


	private void loadGrantedList(){
		// Always requests page 1, so each reload clears the preview before refilling it.
		new LoadGrantedListTask(this,special.getSeriesID(),1){

			@Override
			protected void onSuccess(List<Grant> grants) throws Exception {
				super.onSuccess(grants);
				// Results that arrive after the activity is destroyed are dropped before any view
				// is touched.
				if(SpecialBookDetailsActivity.this.isSelfDestoryed()){
					return;
				}
				if(getPage()==1){
					grantedAdapter.clearItems();
				}
				if(grants==null||grants.size()==0){
					return;
				}
				// The check comes after each add, so at most grantedPreviewCount rows are kept:
				// with 5 grants, the loop stops after the 3rd.
				for(Grant g:grants){
					grantedAdapter.addItem(g,null);
					if(grantedAdapter.getCount()>=grantedPreviewCount){
						break;
					}
				}
				grantedAdapter.notifyDataSetChanged();
			}
		}.execute();

	}

	private void showGrantDialog(Context context){
		GrantDialog grantDialog = new GrantDialog(context);

		grantDialog.setOnGrantDialogListener(new GrantDialog.OnGrantDialogListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onGrant(int goldNum) {
				grantGold(goldNum);
			}
		});
		grantDialog.show();
	}
	private void grantGold(int goldNum) {
		// Zero or negative amounts are ignored. The balance check runs only for a logged-in user;
		// with no user, the task is sent without it.
		if (goldNum <= 0) {
			return;
		}
		User u=ShareRefrenceUtil.getLoginUser();
		if(u!=null&&u.getAndroidGoldNum()<goldNum){
			handleGoldCoinTooLittle();
			return;
		}
		// On success, the grant preview and the totals are reloaded.
		new GrantTask(this,goldNum,special.getSeriesID()) {

			@Override
			protected void onSuccess(Boolean success) throws Exception {
				super.onSuccess(success);
				ToastUtil.show(SupperApplication.getAppContext(), "打赏成功");
				loadGrantedList();
				loadExtraInfo();
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			}
		}.execute();
	}

	/**
	 * The title always comes from the server info. The description, nickname, avatar and date fall
	 * back to the server values only when the intent's Special lacks them, while the cover follows
	 * the server URL and is hidden if that URL is empty. A null info still sets all three counts
	 * to 0.
	 */
	private void loadExtraInfo(){
		new LoadSpecialBookExtraInfoTask(this,special.getSeriesID()){

			@Override
			protected void onSuccess(SpecialBookExtraInfo info) throws Exception {
				super.onSuccess(info);
				if(SpecialBookDetailsActivity.this.isSelfDestoryed()){
					return;
				}
				int exceptionalGoldNum=0;
				int exceptionalPeopleNum=0;
				int favouritedNum=0;

				if(info!=null){
					exceptionalGoldNum=info.getExceptionalGoldNum();
					exceptionalPeopleNum=info.getExceptionalPepleNum();
					favouritedNum=info.getFavouritedNum();

					titleTv.setText(info.getSeriesName());
					if(StringUtil.isEmpty(special.getSeriesDesc())) {
						descTv.setText(StringUtil.decode(info.getSeriesDesc()));
					}
						if(StringUtil.isEmpty(special.getCreateNickName())) {
							createUserNameTv.setText(info.getCreateNickName());
						}
						if(StringUtil.isEmpty(special.getUserIconUrl())) {
							ImageLoaderUtil.displayOtherUserAvatar(HttpService.buildImageUrl(info.getUserIconUrl()), createUserIcon);
						}
					String iconUrl=info.getGenericImageURL(1);
					if (StringUtil.isNotEmpty(iconUrl)) {
						int padding = ScreenUtil.dip2px(getContext(), 0.0F);
						int columnWidth=(SupperApplication.getScreenWidth() - (padding*0+padding*2))/1;
						int h=columnWidth/2;
						ImageUtil.setLayoutParamsByPX(headerIcon, columnWidth, h);
						ImageLoaderUtil.displaySpecialCover(iconUrl, special, headerIcon);
						headerIcon.setVisibility(View.VISIBLE);
					} else {
						headerIcon.setVisibility(View.GONE);
					}

					String createTime=special.getCreateDate();
					if(StringUtil.isEmpty(createTime)) {
						createTime = info.getCreateDate();
					}
					if(StringUtil.isNotEmpty(createTime)) {
						createTimeTv.setText(createTime.split(" ")[0]);
					}else{
						createTimeTv.setText("");
					}
				}

				updateCounts(exceptionalGoldNum, exceptionalPeopleNum, favouritedNum);
			}
		}.execute();
	}

	/**
	 * The "more grants" label shows only when more people have granted than the preview holds: 4
	 * people with a limit of 3 shows it, and 3 people hides it.
	 */
	private void updateCounts(int goldNum,int peopleNum,int collectNum){
		this.grantGoldNumTv.setText(""+goldNum);
		this.grantPeopleCountTv.setText("更多打赏("+peopleNum+"人)");
		this.collectCountTv.setText(collectNum+"");
		if(peopleNum>grantedPreviewCount){
			this.grantPeopleCountTv.setVisibility(View.VISIBLE);
		}else{
			this.grantPeopleCountTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Set and cleared by the collect and uncollect tasks.
	 */
	private volatile boolean collecting=false;
	/**
	 * Page number of the last successful book load, which the next loadBooks call passes to its
	 * task.
	 */
	private int pageIndex = 1;
	/**
	 * True from the task's onPreExecute until its onFinally.
	 */
	private boolean loading = false;

	/**
	 * Number of grants shown in the preview; updateCounts uses the same limit.
	 */
	private final int grantedPreviewCount=3;
}
