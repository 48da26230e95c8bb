/*
 * Lets the user buy a run of a book's chapters with gold coins. onCreate reads the book and the
 * start chapter, then loads the server's batch configurations into chapterConfigs.
 * selectDefaultPayType shows one radio button for each tier key "0", "10", "40" and "100" that is
 * offered, picks a tier and sets startConfig, endConfig and the prices. It runs again whenever the
 * selection changes. The buy button sends endConfig's ID and coins, or the book's discount, in a
 * BuyChapterTask. On success the activity returns RESULT_OK with the start index; going back
 * returns RESULT_CANCELED.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBatchChapterConfig;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.User;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.task.online.BuyChapterTask;
import com.pelverix.task.online.GetBatchChapterConfigTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.LinkedHashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class BatchBuyActivity extends RechargeGoldCoinActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	@InjectView(R.id.act_book_buy_chapter_start)
	TextView chapterStartText;//开始章节
	@InjectView(R.id.act_book_buy_chapter_end)
	TextView chapterEndText;//结束章节

	@InjectView(R.id.act_book_buy_use_price_tv)
	TextView usePriceText;
	@InjectView(R.id.act_book_buy_use_price_tv_discount)
	TextView usePriceDiscountText;

	@InjectView(R.id.act_buy_book_gold_num_tv)
	TextView goldNumText;  // 金币数

	@InjectView(R.id.act_buy_book_radio_group_layout)
	RadioGroup radioGroup;

	@InjectView(R.id.act_buy_book_buy_btn)
	Button buyButton;

	@InjectView(R.id.act_book_buy_auto_buy_check_box)
	CheckBox autoBuyCheckBox;

	@InjectView(R.id.act_buy_book_radio_button_0)
	RadioButton radioButton0;

	@InjectView(R.id.act_buy_book_radio_button_10)
	RadioButton radioButton10;

	@InjectView(R.id.act_buy_book_radio_button_40)
	RadioButton radioButton40;

	@InjectView(R.id.act_buy_book_radio_button_100)
	RadioButton radioButton100;

	/**
	 * Its children are shown and hidden by position alongside the four tier buttons, so it needs
	 * at least four children, ordered as "0", "10", "40", "100".
	 */
	@InjectView(R.id.act_buy_book_tag_layout_all)
	LinearLayout tagLayout;


	Book book = null;


	/**
	 * "-1" stands for no start chapter given, and it is passed unchanged to both the config task
	 * and the buy task.
	 */
	private String startChapterId = "-1";
	/**
	 * Zero means nothing has been picked yet, which sends selectDefaultPayType into its default
	 * choice.
	 */
	private int checkedRadioId = 0;
	/**
	 * Keys are String.valueOf(config.getID()), so a config with ID 40 drives the "40" button.
	 */
	LinkedHashMap<String, OnLineBatchChapterConfig> chapterConfigs = new LinkedHashMap<String, OnLineBatchChapterConfig>();

	OnLineBatchChapterConfig startConfig = null;
	/**
	 * Stays null until the configs arrive, and initPayTypes does nothing while it is null.
	 */
	OnLineBatchChapterConfig endConfig = null;


	@Override
	protected int getContentView() {
		return R.layout.act_buy_book;
	}


	/**
	 * The book travels through putIntentData, and no start chapter extra is added, so onCreate
	 * uses "-1".
	 */
	public static Intent createIntent(Context context, Book book) {
		Intent intent = new Intent(context, BatchBuyActivity.class);
		putIntentData(intent, book);
		return intent;
	}

	public static Intent createIntentWithChapter(Context context, Book book, String startChapterId) {
		Intent intent = new Intent(context, BatchBuyActivity.class);
		putIntentData(intent, book);
		intent.putExtra("startChapterId", startChapterId);
		return intent;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("书籍订单");
	}

	@Override
	protected void onGoBack() {
		// The cancelled result is set before closing so the caller sees it.
		setResult(Activity.RESULT_CANCELED);
		super.onGoBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		book = (Book) getIntentData();
		startChapterId = getIntent().getStringExtra("startChapterId");
		// A missing or empty extra falls back to "-1".
		if (StringUtil.isEmpty(startChapterId)) {
			startChapterId = "-1";
		}

		loadChapterConfigs(book, startChapterId);
		radioGroup.setOnCheckedChangeListener(this);
		buyButton.setOnClickListener(this);
		// The box is checked before its listener is attached, so this initial state is not saved.
		// Each later toggle saves the flag for this book at once.
		autoBuyCheckBox.setChecked(true);
		autoBuyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PathUtil.saveBuyFlagAuto(book.getBookID(),isChecked);
			}
		});
	}

	/**
	 * Shows the cached gold count first, then syncs it from the server and rewrites the text. The
	 * "not enough" note is added only for a synced value of zero or less. The cast truncates, so
	 * 12.7 coins shows as 12. Nothing is shown when no user is stored.
	 */
	private void showGoldNum() {
		User user = ShareRefrenceUtil.getUser();

		if (user != null) {
			String goldText = "可用金币数：" + (int) user.getAndroidGoldNum();
			goldNumText.setText(goldText);
			String uid = user.getUserID();
			new SyncUserGoldNumTask(this, uid) {
				@Override
				protected void onSuccess(User user) throws Exception {
					if (user != null) {
					String goldText = "可用金币数：" + (int) user.getAndroidGoldNum();
						if (user.getAndroidGoldNum() <= 0f) {
							goldText += "(金币不足,请先充值)";
						}
						goldNumText.setText(goldText);
					}
				}
			}.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume updates the count after returning from a recharge.
		showGoldNum();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stores the new choice and recomputes the tiers and prices for it.
		checkedRadioId = checkedId;
		selectDefaultPayType();
	}

	@Override
	public void onClick(View v) {
		if (v == buyButton) {
			initPayTypes();
		} else {
			// Clicks other than the buy button go to the recharge handling in the parent activity.
			super.onClick(v);
		}
	}

	private void loadChapterConfigs(Book book, String startChapterId) {

		new GetBatchChapterConfigTask(this, book, startChapterId) {
			@Override
			protected void onSuccess(List<OnLineBatchChapterConfig> onLineBatchChapterConfigs) throws Exception {
				// Clearing first makes a reload replace the old tiers rather than mix with them.
				chapterConfigs.clear();
				for (OnLineBatchChapterConfig config : onLineBatchChapterConfigs) {
					chapterConfigs.put(String.valueOf(config.getID()), config);
				}
				selectDefaultPayType();
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			}
		}.execute();

	}

	private void initPayTypes() {
		String userId= SupperApplication.getLoginUserId();
		// The login check comes first, so a logged-out user gets a prompt and no request is made.
		if(TextUtils.isEmpty(userId)){
			ToastUtil.show(this,"请先登录");
			return;
		}
		if (endConfig == null) return;
		int ID = endConfig.getID();
		// A tier ID of zero or less is sent as 1.
		if (ID <= 0) {
			ID = 1;
		}
		int coin = endConfig.getCoin();
		showProgressDialog("处理中...");

		 // A discounted book overrides the tier. For example, a "40" tier at 300 coins on a book
		 // discounted to 120 is sent as ID 1 with 120 coins.
		 if(book.hasDiscount()){
			 coin=book.getDiscountGoldNum();
			 ID = 1;
		 }

		new BuyChapterTask(this, book, startChapterId, ID, coin) {
			@Override
			protected void onSuccess(OnLineBuyResult onLineBuyResult) throws Exception {
				// A null result leaves the screen open; onFinally still closes the progress
				// dialog.
				if (onLineBuyResult != null) {
					Intent intent=new Intent();
					intent.putExtra("start_chapter_id_index",getStartChapterIndex());
					BatchBuyActivity.this.setResult(Activity.RESULT_OK,intent);
					ToastUtil.show(BatchBuyActivity.this.getApplicationContext(), "购买成功!实际扣除:" + onLineBuyResult.getBuyCoin() + "金币");
					PathUtil.saveBuyFlagAuto(BatchBuyActivity.this.book.getBookID(),autoBuyCheckBox.isChecked());
					BatchBuyActivity.this.finish();
				}
			}


			@Override
			protected void onException(Exception e) throws RuntimeException {
				// A cancelled account prompt ends the purchase without an error message.
				if(!(e instanceof OperationCanceledException)){
					super.onException(e);
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				BatchBuyActivity.this.closeProgressDialog();
			}

		}.execute();

	}

	private void selectDefaultPayType() {
		// With no tiers, the whole tag row is hidden and endConfig keeps its previous value, null
		// on first load.
		if (this.chapterConfigs == null || this.chapterConfigs.size() == 0) {
			tagLayout.setVisibility(View.GONE);
			return;
		} else {
			tagLayout.setVisibility(View.VISIBLE);
		}

		// Insertion order fixes which tag-layout child each button is paired with.
		LinkedHashMap<String, RadioButton> radioButtonLinkedHashMap = new LinkedHashMap<>();
		radioButtonLinkedHashMap.put("0", radioButton0);
		radioButtonLinkedHashMap.put("10", radioButton10);
		radioButtonLinkedHashMap.put("40", radioButton40);
		radioButtonLinkedHashMap.put("100", radioButton100);

		View[] buttonArr = new View[tagLayout.getChildCount()];
		for (int i = 0; i < tagLayout.getChildCount(); i++) {
			buttonArr[i] = tagLayout.getChildAt(i);
		}
		int childIndex = 0;
		for (String key : radioButtonLinkedHashMap.keySet()) {
			RadioButton radioButton = radioButtonLinkedHashMap.get(key);
			OnLineBatchChapterConfig config = chapterConfigs.get(key);
			// A "0" tier costing nothing is hidden even though it is offered. For example, configs
			// {"0": 0 coins, "10": 90 coins} leave only "10" visible.
			if ("0".equals(key)) {
				if (config != null && config.getCoin() <= 0) {
					radioButton.setVisibility(View.GONE);
					buttonArr[childIndex].setVisibility(View.GONE);
					childIndex++;
					continue;
				}
			}

			if (!chapterConfigs.containsKey(key)) {
				radioButton.setVisibility(View.GONE);
				buttonArr[childIndex].setVisibility(View.GONE);
			} else {
				radioButton.setVisibility(View.VISIBLE);
				buttonArr[childIndex].setVisibility(View.VISIBLE);
			}

			childIndex++;
		}


		String checkedKey = null;
		// Each tier has a display discount: "0" is 1.0, "10" is 0.9, "40" is 0.8 and "100" is 0.7.
		float discount = 1.0f;
		if (checkedRadioId == R.id.act_buy_book_radio_button_0) {
			checkedKey = "0";
			radioButtonLinkedHashMap.get("0").setChecked(true);
			discount = 1.0f;
		} else if (checkedRadioId == R.id.act_buy_book_radio_button_10) {
			checkedKey = "10";
			radioButtonLinkedHashMap.get("10").setChecked(true);
			discount = 0.9f;
		} else if (checkedRadioId == R.id.act_buy_book_radio_button_40) {
			checkedKey = "40";
			radioButtonLinkedHashMap.get("40").setChecked(true);
			discount = 0.8f;
		} else if (checkedRadioId == R.id.act_buy_book_radio_button_100) {
			checkedKey = "100";
			radioButtonLinkedHashMap.get("100").setChecked(true);
			discount = 0.7f;
		} else {

			// With nothing chosen yet, "10" is preferred when offered, otherwise the first offered of
			// "0", "40" and "100". The chosen button is forced visible even if hidden above.
			if (chapterConfigs.containsKey("10")) {
				checkedKey = "10";
				discount = 0.9f;
			} else if (chapterConfigs.containsKey("0")) {
				checkedKey = "0";
				discount = 1.0f;
			} else if (chapterConfigs.containsKey("40")) {
				checkedKey = "40";
				discount = 0.8f;
			} else {
				checkedKey = "100";
				discount = 0.7f;
			}
			radioButtonLinkedHashMap.get(checkedKey).setChecked(true);
			radioButtonLinkedHashMap.get(checkedKey).setVisibility(View.VISIBLE);
		}

		// The start chapter always comes from the "0" tier, and stays blank when the server offers
		// none. The end chapter comes from the chosen tier.
		startConfig = chapterConfigs.get("0");
		endConfig = chapterConfigs.get(checkedKey);

		chapterStartText.setText(startConfig == null ? "" : startConfig.getName());
		chapterEndText.setText(endConfig.getName());
		// The discounted price is display only and truncates. For example, 95 coins at 0.9 gives
		// 85.5, shown as 85. initPayTypes sends endConfig's full coin count.
		int discountPrice = (int) (endConfig.getCoin() * discount);
		Paint tp = usePriceText.getPaint();
		// The full price is struck through by OR-ing the flag in, so repeated calls leave it set
		// and keep the other paint flags.
		tp.setFlags(tp.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		usePriceText.setText(" " + endConfig.getCoin() + "金币");
		usePriceDiscountText.setText(discountPrice + "金币");
	}
}
