/*
 * Shows the purchase panel for one chapter: chapter name, price, the user's coin balance, an
 * auto-buy checkbox, and buy, open-VIP, batch-buy and invite actions. Callers set the listener and
 * the book, then call setChapterInfo, which binds the child views once and redraws everything from
 * the chapter, the book's discount and VIP flags, and the stored user and VIP info. Every click is
 * forwarded to the ListenerForClick, together with the chapter currently held.
 * updateUserGoldNubmer later refreshes only the balance and the button text.
 */
package com.pelverix.core.signlebuy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * 单章购买的View
 */
public class BuyView extends LinearLayout {
    TextView tvChapterName;

    TextView tvChapterPrice;

    TextView tvUserGoldNum;

    CheckBox cbAutoBuy;

    Button btnBuy;

    View tvOpenVIP;

    View tvBatchBuy;

    View buyTipsView;

    View tvInviteFriend;

    /**
     * Chapter currently shown. Every click handler reads it through getChapterInfo, so a later
     * setChapterInfo changes which chapter a click reports.
     */
    private OnLineChapterInfo chapterInfo;

    /**
     * Must be set before the first setChapterInfo. initView attaches handlers only when this is
     * non-null, and its body never runs again after that first call.
     */
    private ListenerForClick clickListener;
    /**
     * Optional. When null, the raw chapter coin price is used and the VIP and discount branches in
     * updateUI are skipped.
     */
    private Book curBook;

    public void setClickListener(ListenerForClick clickListener) {
        this.clickListener = clickListener;
    }

    public void setBook(Book curBook) {
        this.curBook = curBook;
    }

    public BuyView(Context context) {
        super(context);
    }

    public BuyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the child views and wires handlers only on the first call, using tvChapterName as
     * the marker; later calls do nothing. The layout children must therefore already be inflated
     * when setChapterInfo is first called.
     */
    private void initView() {
        if (tvChapterName == null) {
            tvChapterName = (TextView) findViewById(R.id.widget_buy_view_chapter_name_tv);
            tvChapterPrice = (TextView) findViewById(R.id.widget_buy_view_price_tv);
            tvUserGoldNum = (TextView) findViewById(R.id.widget_buy_view_coin_tv);
            cbAutoBuy = (CheckBox) findViewById(R.id.widget_buy_view_auto_check_box);
            btnBuy = (Button) findViewById(R.id.widget_buy_view_chapter_btn);
            tvOpenVIP = findViewById(R.id.widget_buy_view_for_openvip_tv);
            tvBatchBuy = findViewById(R.id.widget_buy_view_for_batch_tv);
            buyTipsView = findViewById(R.id.widget_buy_view_buy_tips_tv);
            tvInviteFriend = findViewById(R.id.widget_buy_view_for_yaoqing_friend);

            if (clickListener != null) {
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onBuyClick(v, getChapterInfo());
                    }
                });
                tvOpenVIP.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.openVipPage(getChapterInfo());
                    }
                });
                tvBatchBuy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.openBatchDownload(getChapterInfo());
                    }
                });

                cbAutoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        clickListener.setAutoDownload(isChecked);
                    }
                });
                tvInviteFriend.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.checkFormalUserAndShare();
                    }
                });
            }
        }
    }

    public OnLineChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    /**
     * Entry point for display: binds the views if needed, then refreshes every field. chapterInfo
     * must not be null, because updateUI reads it directly.
     */
    public void setChapterInfo(OnLineChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
        initView();
        updateUI();
    }

    private void updateUI() {
        tvChapterName.setText(chapterInfo.getName());
        int chapterPrice = chapterInfo.getCoin();
        // A discounted book replaces the chapter price with the book's discount price. For
        // example, a chapter of 20 coins with a discount of 5 shows "价格：5金币".
        chapterPrice = curBook != null && curBook.hasDiscount() ? curBook.getDiscountGoldNum() : chapterPrice;
        tvChapterPrice.setText("价格：" + chapterPrice + "金币");
        cbAutoBuy.setChecked(SignleBuyActivity.getAutoDownload());

        // The tips view follows the undiscounted chapter coin. It therefore stays visible on a
        // discounted book whose chapter costs more than zero.
        if (chapterInfo.getCoin() > 0) {
            buyTipsView.setVisibility(VISIBLE);
        } else {
            buyTipsView.setVisibility(GONE);
        }

        User user = ShareRefrenceUtil.getUser();
        // The stored balance is a float rounded to the nearest int. With no stored user, the
        // balance counts as 0.
        int userGoldNum = user != null ? Math.round(user.getAndroidGoldNum()) : 0;
        tvUserGoldNum.setText("余额：" + userGoldNum + "金币");

        int buyPrice = chapterInfo.getCoin();
        if (curBook != null && curBook.hasDiscount()) {
            buyPrice = curBook.getDiscountGoldNum();
        }
        // A free chapter never asks for a recharge. Otherwise a balance below the price, for
        // example 8 against 10, switches the button to the recharge prompt.
        if (buyPrice > 0 && userGoldNum < buyPrice) {
            btnBuy.setText("你的余额不足,请先充值");
        } else {
            btnBuy.setText("购买本章");
        }


        // For VIP books, missing VIP info or a free-time value of zero or less offers opening VIP
        // instead of batch buy. Non-VIP books always offer batch buy at this point.
        if (curBook != null && curBook.isVip()) {
            VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
            long vipFreeTime = vipInfo != null ? vipInfo.getVipFreeTime() : 0;
            if (vipFreeTime <= 0) {
                // 走开通VIP
                tvOpenVIP.setVisibility(VISIBLE);
                tvBatchBuy.setVisibility(GONE);
            } else {
                tvOpenVIP.setVisibility(GONE);
                tvBatchBuy.setVisibility(VISIBLE);
            }
        } else {
            tvOpenVIP.setVisibility(GONE);
            tvBatchBuy.setVisibility(VISIBLE);
        }

        // Runs last so that a discount hides batch buy whatever the VIP branch chose.
        if (curBook != null && curBook.hasDiscount()) {
            tvBatchBuy.setVisibility(GONE);
        }
    }

    /**
     * Refreshes only the balance label and the button text from a new balance, repeating the price
     * rule of updateUI. Does nothing until the views are bound and a chapter is set.
     */
    void updateUserGoldNubmer(int userGoldNum) {
        if (tvUserGoldNum != null && chapterInfo != null) {
            tvUserGoldNum.setText("余额：" + userGoldNum + "金币");
            int chapterPrice = chapterInfo.getCoin();
            if (curBook != null && curBook.hasDiscount()) {
                chapterPrice = curBook.getDiscountGoldNum();
            }
            if (chapterPrice > 0 && userGoldNum < chapterPrice) {
                btnBuy.setText("你的余额不足,请先充值");
            } else {
                btnBuy.setText("购买本章");
            }
        }
    }

}
