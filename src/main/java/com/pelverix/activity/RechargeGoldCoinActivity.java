/*
 * Recharge screen: shows the user's gold count and lists one pay type. The recharge button pays
 * for the amount of the checked radio button, at gold / 100 in price. The pay task's onSuccess
 * shows a toast and starts SyncUserGoldNumTask only when the status is "9000". The synced user's
 * gold count then replaces the shown one. A subclass with its own layout skips all of this,
 * because onCreate stops when the button is absent.
 */
package com.pelverix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.PayTypeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.CommonStatus;
import com.pelverix.model.PayType;
import com.pelverix.model.User;
import com.pelverix.pay.PayForAlipayTask;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * 金币充值: 选金额 (1元100金币), 用支付宝支付 (本包只有支付宝), 已支付后同步金币数.
 * BatchBuyActivity 继承它并显示自己的页面.
 */
public class RechargeGoldCoinActivity extends SupperActivity implements View.OnClickListener {

    private TextView goldNumTv;

    private RadioGroup amountGroup;

    private Button rechargeButton;

    @Override
    protected int getContentView() {
        return R.layout.act_recharge_gold_coin;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("金币充值");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whether this view exists decides if the rest of the setup runs.
        rechargeButton = (Button) findViewById(R.id.act_recharge_gold_coin_btn);
        // a subclass showing its own page has none of these views
        if (rechargeButton == null) {
            return;
        }
        goldNumTv = (TextView) findViewById(R.id.act_recharge_gold_coin_gold_tv);
        amountGroup = (RadioGroup) findViewById(R.id.act_recharge_gold_coin_rg);
        PayTypeAdapter payTypeAdapter = new PayTypeAdapter(this);
        // The only pay type is added with CommonStatus(true).
        payTypeAdapter.addItem(new PayType(R.drawable.buy_ic_alipay, "支付宝"), new CommonStatus(true));
        ((ListView) findViewById(R.id.act_recharge_gold_coin_lv)).setAdapter(payTypeAdapter);
        rechargeButton.setOnClickListener(this);
        User user = ShareRefrenceUtil.getUser();
        // With no stored user, 0 is shown.
        showGoldNum(user == null ? 0 : user.getAndroidGoldNum());
    }

    private void showGoldNum(float goldNum) {
        // The cast drops the fraction, so 12.7 is shown as 12.
        goldNumTv.setText("可用金币数：" + (int) goldNum);
    }

    @Override
    public void onClick(View v) {
        if (v != rechargeButton) {
            return;
        }
        // The checked radio button's tag must be a String holding an integer, such as "600";
        // otherwise parseInt throws.
        int gold = Integer.parseInt((String) findViewById(amountGroup.getCheckedRadioButtonId()).getTag());
        // For 600 gold, the order key is "gold_600", the price is 6.0 and the title is "600金币".
        new PayForAlipayTask(this, "gold_" + gold, gold / 100f, gold + "金币") {
            @Override
            protected void onSuccess(Object status) throws Exception {
                // The parent's onSuccess runs before the status is checked.
                super.onSuccess(status);
                // For any status other than "9000", no toast is shown and nothing is synced.
                if ("9000".equals(status)) {
                    ToastUtil.show(getContext(), "充值成功");
                    syncGoldNum();
                }
            }
        }.execute();
    }

    private void syncGoldNum() {
        // The user id is read from the stored user.
        new SyncUserGoldNumTask(this, ShareRefrenceUtil.getUser().getUserID()) {
            @Override
            protected void onSuccess(User user) throws Exception {
                showGoldNum(user.getAndroidGoldNum());
            }
        }.execute();
    }
}
