/*
 * Shows a discovery screen with three parts: a search entry that opens the search activity, a grid
 * of purchase adverts loaded in the background, and a fixed list of five rows that each open
 * another screen by their id. Row VIP tips depend on stored VIP info, which onResume rereads so
 * the tips go away once free VIP time exists. The scan row starts a QR capture activity for a
 * result. Its text either triggers a scan-code login by sid or opens book details by bookId.
 * Adapters are built in onViewCreated before any load and set to null in onDestroyView, and the
 * advert callback checks for that null.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookClubActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.adapter.AdvertLocationItemAdapter;
import com.pelverix.adapter.RowAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.AdvertLocation;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Row;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.AdvertLocationLoadTask;
import com.pelverix.task.ScanCodeLoginTask;
import com.pelverix.util.ShareRefrenceUtil;
import com.lg.qrcode.sample.CaptureActivity;

import java.util.List;

import roboguice.inject.InjectView;

public class BookSearchFragment extends SuperFragment implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Request code for the capture activity; onActivityResult acts on a result only when this code
	 * comes back.
	 */
	private static final int scanRequestCode=1;

	@InjectView(R.id.act_book_search_start_layout)
	View startLayout;

	@InjectView(R.id.act_book_search_advert_layout)
	View advertLayout;

	@InjectView(R.id.act_book_search_advert_gv)
	ScrollbarGridView advertGridView;

	@InjectView(R.id.fg_book_search_lv)
	ScrollbarListView bookSearchListView;

	AdvertLocationItemAdapter advertAdapter = null;

	/**
	 * True once stored VIP info reports free time above zero. When no VipInfo is stored it keeps
	 * its last value, and nothing here sets it back to false.
	 */
	private boolean vipFree=false;

	RowAdapter rowAdapter=null;

	@Override
	protected int getContentView() {
		return R.layout.act_book_search;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		startLayout.setOnClickListener(this);

		advertAdapter = new AdvertLocationItemAdapter(getActivity(), 2);
		advertGridView.setAdapter(advertAdapter);
		advertGridView.setOnItemClickListener(this);

		rowAdapter = new RowAdapter(getActivity());
		bookSearchListView.setAdapter(rowAdapter);
		bookSearchListView.setOnItemClickListener(this);


		// Both loads need the adapters built above. On first creation vipFree is still false here
		// because onResume runs later, so the VIP row's tip comes from the stored tip flag and
		// onResume clears it if free time exists.
		loadAdverts();
		loadRows();
	}

	@Override
	public void onResume() {
		super.onResume();
		// VIP state is reread on each resume. With free time above zero every row's tip is
		// switched off; free time 0 leaves the tips as loadRows set them.
		VipInfo si=ShareRefrenceUtil.getVipInfo();
		if(si!=null){
			vipFree=(si.getVipFreeTime()>0);
		}
		if(vipFree){
			List items=rowAdapter.getItems();
			for(int i=0;i<items.size();i++){
				Row r=(Row)((AdapterItem)items.get(i)).getData();
				r.setShowTip(false);
			}
		}
		// The list is redrawn even when no tip changed.
		rowAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Setting the adapters to null lets the advert callback skip its work once the view is
		// gone.
		if (advertAdapter != null) {
			advertAdapter.destory();
			advertAdapter = null;
		}
		if(rowAdapter!=null){
			rowAdapter.destory();
			rowAdapter=null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent==advertGridView){
			AdvertLocationItem advert = advertAdapter
					.getItem(position).getData();
			AdvertFragment.openAdvert(advert, getActivity());
		}else if(parent==bookSearchListView){
			Row row=rowAdapter.getItem(position).getData();
			// Rows are told apart by the ids given in loadRows, not by their position.
			if("1".equals(row.getId())){
				startActivity(SpecialBookListActivity.createIntent(getActivity()));
			}else if("2".equals(row.getId())){
				startActivity(VIPZoneActivity.getStartIntent(getActivity()));
				// Opening the VIP zone hides that row's tip and records in storage that it was
				// shown.
				row.setShowTip(false);
				ShareRefrenceUtil.markVipTipShown();
			}else if("3".equals(row.getId())){
				startActivity(BookClubActivity.createIntent(getActivity()));
			}else if("4".equals(row.getId())){
				startActivity(BookClubSpecialActivity.createIntent(getActivity(),"书荒互助区"));
			}else if("5".equals(row.getId())){
				User user=ShareRefrenceUtil.getLoginUser();
				// Scanning needs a logged-in user who is not temporary; anyone else only gets a
				// toast.
				if(user!=null&&!user.isTempUser()){
					startActivityForResult(CaptureActivity.createIntent(getActivity()),scanRequestCode);
				}else{
					ToastUtil.show(getActivity(),"临时用户不支持扫码登录,请先登录!");
				}
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans and other request codes are ignored; the scanned text is read from the
		// "result" extra.
		if(resultCode== Activity.RESULT_OK&&requestCode==scanRequestCode){
			String scanResult= data.getExtras().getString("result");
			LogUtil.i(tag,"scan code result:"+scanResult);
			handleScanResult(scanResult);
		}
	}

	private void handleScanResult(String scanResult){
		// Empty text does nothing. "UserLogin" is tested first, so text holding both markers goes
		// to login, and text holding neither shows an unsupported-operation toast.
		if(!StringUtil.isEmpty(scanResult)){
			if(scanResult.contains("UserLogin")||scanResult.contains("ReadBook")){
				if(scanResult.contains("UserLogin")){
					// The scanned text is parsed as a URI, so a query of sid=42 passes "42" to the
					// login task; getQueryParameter gives null when there is no sid.
					Uri uri=Uri.parse(scanResult);
					String sid=uri.getQueryParameter("sid");
					scanLogin(sid);
				}else if(scanResult.contains("ReadBook")){
					Uri uri=Uri.parse(scanResult);
					String bookId=uri.getQueryParameter("bookId");
					// The book is opened by its bookId query value, with an empty string as the
					// third argument.
					startActivity(BookDetailsActivity.newIntentById(getActivity(),bookId,""));
				}
			}else{
				ToastUtil.show(getActivity(),"暂时不支持此类操作");
			}
		}
	}

	private void scanLogin(String sid){
		// Only success is handled here: the super call runs first, then the success toast.
		new ScanCodeLoginTask(getActivity(),sid){

			@Override
			protected void onSuccess(Boolean aBoolean) throws Exception {
				super.onSuccess(aBoolean);
				ToastUtil.show(getContext(),"扫码登录成功");
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == startLayout) {
			startActivity(BookSearchActivity.createIntent(getActivity()));
		}
	}

	/**
	 * 加载各个广告位的广告
	 */
	private void loadAdverts() {
		// No advert request is made at all when advertDisabled is set.
		if(!advertDisabled){
			new AdvertLocationLoadTask(getActivity()) {

				@Override
				protected void onSuccess(AdvertLocation t) throws Exception {
					// The view may be destroyed before the task returns, and a null adapter marks
					// that case.
					if (advertAdapter == null)
						return;
					// Old items are cleared first so a reload never duplicates them. A null
					// location or an empty purchase list hides the whole advert area.
					advertAdapter.clearItems();
					if (t == null || t.getPurchase() == null
							|| t.getPurchase().size() == 0) {
						advertLayout.setVisibility(View.GONE);
					} else {
						advertLayout.setVisibility(View.VISIBLE);
						for (AdvertLocationItem item : t.getPurchase()) {
							advertAdapter.addItem(item, null);
						}
					}
				}

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					// The grid is refreshed here whenever the adapter still exists.
					if (advertAdapter != null)
						advertAdapter.notifyDataSetChanged();
				}
			}.execute();
		}
	}

	private void loadRows(){
		// The VIP row is built first so its tip can be set before it is added; the stored tip flag
		// is read only while vipFree is false.
		Row row=new Row("2","VIP免费畅读","VIP专区",R.drawable.ic_row_vip,true);
		if(!vipFree){
			row.setShowTip(ShareRefrenceUtil.isShowVipTip());
		}
		// Rows are added in id order 1 to 5, which is also the display order; onItemClick maps
		// each id to its screen.
		rowAdapter.addItem(new Row("1","打包精彩","书单",R.drawable.ic_row_special_book,true),null);
		rowAdapter.addItem(row,null);
		rowAdapter.addItem(new Row("3","膜拜神评论","书评广场",R.drawable.ic_row_shu_ping,false),null);
		rowAdapter.addItem(new Row("4","小伙伴们都在这淘书","书荒互助",R.drawable.ic_row_book_seek,true),null);
		rowAdapter.addItem(new Row("5","","扫一扫",R.drawable.ic_row_book_scan_code,true),null);
		rowAdapter.notifyDataSetChanged();

	}
}
