/*
 * Shows the VIP purchase screen: a grid of four fixed day-count plans, a block of rules text, and
 * a banner with the remaining VIP days, then starts payment for the chosen plan. onCreate wires
 * the grid adapter and OK button, fills the tips and plans (the first plan is preselected), and
 * starts a background sync of the user record that refreshes the banner. Pressing OK calls
 * startPay. For any package name other than the two listed in isOfficialPackage it goes straight
 * to the Alipay task, and for those two it first asks for a payment method. A successful Alipay
 * result either returns RESULT_OK with the caller's extras, when the screen was launched by
 * createSingleBuyIntent, or shows a confirmation dialog.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.VipRechargeItemAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.holder.VipRechargeItemStatus;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.service.SettingService;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.task.VIPOpenByWeiXinTask;
import com.pelverix.task.VipOpenByAliPayTask;
import com.pelverix.util.ShareRefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class VipOpenActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent action that marks a launch from createSingleBuyIntent; after a successful payment it
     * makes the screen return a result and close instead of showing a dialog.
     */
    private static final String ACTION_SINGLE_BUY = "ACTION_BY_SINGLE_BUY";

    @InjectView(R.id.act_vip_open_lv)
    ScrollbarGridView listView;

    @InjectView(R.id.act_vip_open_tips_tv)
    TextView tipsTv;

    @InjectView(R.id.act_vip_open_top_tips_tv)
    TextView topTipsTv;

    @InjectView(R.id.act_vip_open_btn_ok)
    Button okButton;

    VipRechargeItemAdapter adapter;

    /**
     * Plan that startPay charges for. It is set to the first grid item in initPriceItems and
     * replaced on each grid tap, so it is non-null once onCreate has run.
     */
    private VipRechargeItem selectedItem;

    /**
     * Gold balance from the last successful user sync. It is -1 until then and stays unchanged
     * when the sync returns a null user.
     */
    private int goldNum = -1;

    public static Intent createIntent(Context context) {
        return new Intent(context, VipOpenActivity.class);
    }

    /**
     * These extras (need_close, start_chapter_id_index) are copied whole into the result Intent
     * after a successful Alipay payment, so the calling screen gets its chapter index back.
     */
    public static Intent createSingleBuyIntent(Context context, int systemChapterIndex) {
        Intent intent = new Intent(context, VipOpenActivity.class);
        intent.setAction(ACTION_SINGLE_BUY);
        Bundle extras = new Bundle();
        extras.putBoolean("need_close", true);
        extras.putInt("start_chapter_id_index", systemChapterIndex);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_vip_open;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("开通VIP");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new VipRechargeItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        okButton.setOnClickListener(this);
        initTips();
        initPriceItems();
        syncGoldNum();
    }

    /**
     * The sync is skipped when no user is stored or its ID is empty. Failures are swallowed by the
     * empty onException, so the banner keeps what initTips set.
     */
    private void syncGoldNum() {
        User user = ShareRefrenceUtil.getUser();
        if (user == null || StringUtil.isEmpty(user.getUserID())) {
            return;
        }
        new SyncUserGoldNumTask(this, user.getUserID()) {
            @Override
            protected void onSuccess(User user) throws Exception {
                updateGoldNum(user);
            }

            protected void updateGoldNum(User user) throws Exception {
                // The banner is re-read from stored VIP info even when user is null, since
                // refreshVipState does not use the synced user.
                refreshVipState();
                if (user != null) {
                    goldNum = (int) user.getAndroidGoldNum();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {

            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdapterItem<VipRechargeItem, VipRechargeItemStatus> selectAdapterItem = adapter.getItem(position);
        VipRechargeItem selectItem = selectAdapterItem.getData();
        // Selection is matched by day count, not by position, so every plan with that day count is
        // marked and the last one becomes selectedItem; the four plans from initPriceItems each
        // have a distinct count.
        int selectNum = selectItem.getDayNum();
        for (AdapterItem<VipRechargeItem, VipRechargeItemStatus> item : adapter.getItems()) {
            VipRechargeItem rechargeItem = item.getData();
            if (rechargeItem.getDayNum() == selectNum) {
                item.getState().setSelected(true);
                this.selectedItem = item.getData();
            } else {
                item.getState().setSelected(false);
            }
        }
        // Needed so the grid redraws the changed selection states.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            if (selectedItem != null) {
                startPay();
            }
        }
    }

    private void startPay() {
        if (selectedItem != null) {
            if (!isOfficialPackage()) {
                // 非官方包
                payByAlipay(selectedItem);
            } else {
                // 官方包
                Bundle args = new Bundle();
                // A copy of the plan travels in the dialog's Bundle and is read back in the
                // callbacks, so a later grid tap cannot change which plan is paid for.
                args.putSerializable("vri", selectedItem.cloneSelf());
                // The OK callback pays through payByAlipay and the cancel callback through
                // payByWeixin.
                SupperActivity.showOptionsDialog(this, "提示", "请选择支付方式", args, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle bundle) {
                        VipRechargeItem vri = (VipRechargeItem) bundle.getSerializable("vri");
                        payByAlipay(vri);
                    }

                    @Override
                    public void onCancel(Bundle bundle) {
                        VipRechargeItem vri = (VipRechargeItem) bundle.getSerializable("vri");
                        payByWeixin(vri);
                    }
                }, "微信支付", "支付宝支付");
            }
        }
    }

    /**
     * True only for these two exact package names; any other application ID skips the
     * payment-method dialog.
     */
    private boolean isOfficialPackage() {
        String pkgName = getPackageName();
        return "com.pelverix".equals(pkgName) || "com.pelverix.b2".equals(pkgName);
    }

    private void payByAlipay(VipRechargeItem selectItem) {
        new VipOpenByAliPayTask(this, selectItem) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                // The task's success value is cast to a String result code and passed on.
                String code = (String) t;
                handlePayResult(code);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The button stays disabled and a progress dialog shows until onFinally, which
                // blocks a second order while one is running.
                okButton.setEnabled(false);
                VipOpenActivity.this.showProgressDialog("处理中...");
            }

            protected void handlePayResult(String resultCode) throws Exception {
                super.onSuccess(resultCode);
                // Only the code "9000" counts as success, and the follow-up also needs VIP info
                // already stored locally; otherwise nothing more happens here.
                if ("9000".equals(resultCode)) {
                    VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
                    if (vipInfo != null) {
                        // The reported price is the task item's getNewPrice, e.g. 12.0 for the
                        // 30-day plan, tagged as an Alipay payment.
                        VipOpenActivity.reportRechargeEvent(getRechargeItem().getNewPrice(), PAY_TYPE.alipay);
                        // 判断是否是单章购买
                        Intent callIntent = VipOpenActivity.this.getIntent();
                        String action = callIntent.getAction();
                        if (ACTION_SINGLE_BUY.equalsIgnoreCase(action)) {
                            Intent it = new Intent();
                            Bundle b = VipOpenActivity.this.getIntent().getExtras();
                            if (b != null) {
                                it.putExtras(b);
                            }
                            VipOpenActivity.this.setResult(Activity.RESULT_OK, it);
                            VipOpenActivity.this.finish();
                        } else {
                            // The day count fills the %d, e.g. "(30)" for the first plan. The end
                            // date is concatenated into the format string itself, so it is already
                            // yyyy-MM-dd text before String.format runs.
                            String message = String.format("你已成功开通VIP服务(%d)天档,有效期至" + DateUtil.formatDate(vipInfo.getVipEndTime(), "yyyy-MM-dd"), getRechargeItem().getDayNum());
                            try {
                                // Errors from showing the dialog are caught and ignored so they
                                // never reach the task's onException.
                                SupperActivity.showMessageDialog(getContext(), "温馨提示", message, "确定", new ProxyOnDismissListener.DialogCloseCallBack() {

                                    @Override
                                    public void onDismiss(Context context, Bundle savedInstanceState) {
                                    }
                                }, null);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                String errMsg = e.getMessage();
                // A low balance is recognised either by exception type or by the message
                // containing 余额不足, and both go to handleGoldCoinTooLittle; any other failure falls
                // back to the task's default handling.
                if (e instanceof GoldCoinTooLittleException || (errMsg != null && errMsg.contains("余额不足"))) {
                    VipOpenActivity.this.handleGoldCoinTooLittle();
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Restores the button and progress dialog that onPreExecute changed.
                super.onFinally();
                okButton.setEnabled(true);
                VipOpenActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    private void payByWeixin(VipRechargeItem selectItem) {
        // Uses the same button, progress and low-balance handling as payByAlipay; no onSuccess is
        // overridden here.
        new VIPOpenByWeiXinTask(this, selectItem) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                okButton.setEnabled(false);
                VipOpenActivity.this.showProgressDialog("处理中...");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                String errMsg = e.getMessage();
                if (e instanceof GoldCoinTooLittleException || (errMsg != null && errMsg.contains("余额不足"))) {
                    VipOpenActivity.this.handleGoldCoinTooLittle();
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                okButton.setEnabled(true);
                VipOpenActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destory();
    }

    /**
     * 初始化价格
     */
    private void initPriceItems() {
        // Each plan is built from a day count and three price values. Only the first starts
        // selected, which matches selectedItem set below.
        adapter.addItem(new VipRechargeItem(30, 1200, 12f, 12f), new VipRechargeItemStatus(true));
        adapter.addItem(new VipRechargeItem(90, 2500, 25f, 36f), new VipRechargeItemStatus(false));
        adapter.addItem(new VipRechargeItem(180, 5000, 50f, 72f), new VipRechargeItemStatus(false));
        adapter.addItem(new VipRechargeItem(360, 9800, 98f, 144f), new VipRechargeItemStatus(false));
        selectedItem = adapter.getItem(0).getData();

        adapter.notifyDataSetChanged();
    }

    private void initTips() {
        List<String> tips = new ArrayList<String>();
        tips.add("1、开通VIP服务仅限本书城使用。");
        tips.add("2、VIP时间以天数计算，非自然月。VIP到期后不会自动续订，如需继续使用可在VIP专区内重新订购。");
        tips.add("3、多次购买VIP服务，会自动将你的VIP服务到期时间延长。");
        tips.add("4、bookstore.example享有对本产品的最终解释权。");
        // Joins the tips with a newline between each pair and none after the last.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tips.size(); i++) {
            String tip = tips.get(i);
            sb.append(tip);
            if (i < tips.size() - 1) {
                sb.append("\n");
            }
        }
        tipsTv.setText(sb.toString());
        // Sets the banner and button text from stored VIP info before the network sync finishes.
        refreshVipState();
    }

    private void refreshVipState() {
        VipInfo vipInfo = ShareRefrenceUtil.getVipInfo();
        long leftDays = 0;
        if (vipInfo != null) {
            // getVipFreeTime is shown as remaining days. Zero, negative or missing VIP info hides
            // the banner and labels the button 开通; otherwise e.g. 5 shows 您的VIP服务还剩于5天 with the
            // button 继续开通.
            leftDays = vipInfo.getVipFreeTime();
        }
        if (leftDays <= 0) {
            topTipsTv.setText("");
            topTipsTv.setVisibility(View.GONE);
            okButton.setText("开通");
        } else {
            topTipsTv.setText("您的VIP服务还剩于" + leftDays + "天");
            topTipsTv.setVisibility(View.VISIBLE);
            okButton.setText("继续开通");
        }
    }

    /**
     * Builds analytics parameters for a VIP purchase: the price as text, channel, hobby tag, app
     * version and, when a user is stored, its role ID, or 1999 when that is empty.
     */
    public static void reportRechargeEvent(float price, PAY_TYPE payType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("price", String.valueOf(price));
        map.put("channel_id", SupperApplication.getChannelId());
        map.put("hobby_tag_id", ShareRefrenceUtil.getHobbyTagId() + "");
        map.put("version_code", SettingService.getAppVersionCode() + "");
        User user = ShareRefrenceUtil.getUser();
        if (user != null) {
            String role = user.getUserRoleID();
            map.put("user_type", (StringUtil.isEmpty(role) ? "1999" : role));
        }

        // Only alipay and wxpay have event IDs; any other pay type sends nothing.
        String eventID = null;
        if (payType == PAY_TYPE.alipay) {
            eventID = "recharge_vip_alipay";
        } else if (payType == PAY_TYPE.wxpay) {
            eventID = "recharge_vip_weixin";
        }
        if (eventID != null) {
            // The event is sent with the collected parameters and a value of 1.
            MobclickAgent.onEventValue(SupperApplication.getAppContext(), eventID, map, 1);

        }
    }
}
