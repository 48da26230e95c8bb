/*
 * Shows a dialog-styled screen that binds a phone number to the logged-in user. Tapping get-code
 * validates the number and asks for a code through SMSSDK or a server task; both routes end in
 * onCodeSent, which starts a 60-second countdown on the button. Tapping bind either binds at once,
 * when the field still holds the number passed in the intent, or first verifies the typed code and
 * then binds. SMSSDK results come back through SendCallbackListener as messages that
 * executeMessage decodes. The container slides in and the backdrop fades in once the container
 * size is confirmed, and closeDialog plays both in reverse before finishing.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.PhoneNumberUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.UserTelRepeatException;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelVerificationCodeTask;
import com.pelverix.task.BindTelVerificationCodeToBindTask;
import com.pelverix.task.BindTelVerificationCodeVerificationTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.widget.PopupWindowHelper;

import roboguice.inject.InjectView;

public class BindTelDialogThemeActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_bindtel_dialog_theme_top)
    private TextView topTextView;

    @InjectView(R.id.act_bindtel_dialog_theme_choose_country)
    private TextView chooseCountryView;

    @InjectView(R.id.act_bindtel_dialog_theme_phone)
    private EditText phoneEdit;

    @InjectView(R.id.act_bindtel_dialog_theme_verCode)
    private EditText verCodeEdit;

    @InjectView(R.id.act_bindtel_dialog_theme_getCode)
    private Button getCodeButton;

    @InjectView(R.id.act_bindtel_dialog_theme_bind)
    private Button bindButton;

    @InjectView(R.id.act_bindtel_dialog_theme_close)
    private ImageView closeView;

    @InjectView(R.id.act_bindtel_dialog_theme_go_login)
    private TextView goLoginView;

    @InjectView(R.id.act_bindtel_dialog_theme_container)
    View containerLayout;

    @InjectView(R.id.act_bindtel_dialog_theme_middle_alpha_tv)
    View middleAlphaView;


    @InjectView(R.id.act_bindtel_dialog_theme_tip)
    View tipView;


    /**
     * Built lazily on the first tap of the country view, then reused; dismissed in onDestroy.
     */
    private PopupWindowHelper countryPicker;

    /**
     * Trimmed field text captured on each get-code or bind tap; verifyCode and bindPhone read it
     * rather than the field.
     */
    private String inputPhone;

    // 消息类型
    private final int msgVerifyResult = 0;
    /**
     * msgShowContainer and msgShowAlpha are posted together once the view size is confirmed;
     * msgHideAndFinish is posted by closeDialog, delayed by the slide-out duration.
     */
    private final int msgShowContainer = 1;
    private final int msgShowAlpha = 2;
    private final int msgHideAndFinish = 3;


    /**
     * Defaults to mainland China's code and is replaced by the picker; the value "86" is what lets
     * sendVerificationCode choose the server route.
     */
    private String countryCode = "86";

    /**
     * Replaced each time a code is sent, with the previous timer cancelled first; also cancelled
     * in onDestroy.
     */
    private MyCount countDownTimer = null;

    /**
     * The number passed in the intent; while the field still equals it, the code step is skipped.
     */
    String initialPhone;

    /**
     * The extra is only added when the phone is non-empty, so onCreate then reads null and leaves
     * the field blank.
     */
    public static Intent createIntent(Context context, String phone) {
        Intent intent = new Intent(context, BindTelDialogThemeActivity.class);
        if (StringUtil.isNotEmpty(phone)) {
            intent.putExtra("phone_number", phone);
        }
        return intent;
    }

    /**
     * Same as the one-argument factory; each extra is added only when its value is non-empty.
     */
    public static Intent createIntent(Context context, String phone, String rechargePhone) {
        Intent intent = new Intent(context, BindTelDialogThemeActivity.class);
        if (StringUtil.isNotEmpty(phone)) {
            intent.putExtra("phone_number", phone);
        }
        if (StringUtil.isNotEmpty(rechargePhone)) {
            intent.putExtra("recharge_phone_number", rechargePhone);
        }
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_bindtel_dialog_theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chooseCountryView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        goLoginView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        String phoneNumber = getIntent().getStringExtra("phone_number");
        if (StringUtil.isNotEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
        }
        // The stored login user decides two visibilities: the tip shows only for a logged-in temp
        // user, and the go-login link hides only for a logged-in non-temp user, so with no user
        // the tip hides and the link shows.
        User user = ShareRefrenceUtil.getLoginUser();


        if (user != null && user.isTempUser()) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        if (user != null && !user.isTempUser()) {
            goLoginView.setVisibility(View.GONE);
        } else {
            goLoginView.setVisibility(View.VISIBLE);
        }

        initialPhone = getIntent().getStringExtra("phone_number");
        // The watcher is attached only when the intent carried a number. The direct call right
        // after hides the code controls at once, because the field was just filled with that same
        // number.
        if (StringUtil.isNotEmpty(initialPhone)) {
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateButtonsVisibility();
                }
            });
            updateButtonsVisibility();
        }
    }

    /**
     * Hides the get-code button and code field while the field matches initialPhone, ignoring
     * case. For example, initial "13800000000" with the text unchanged gives GONE; change one
     * digit and both become VISIBLE. Does nothing when no number was passed in.
     */
    private void updateButtonsVisibility() {
        if (!StringUtil.isEmpty(initialPhone)) {
            String text = phoneEdit.getText().toString();
            if (initialPhone.equalsIgnoreCase(text)) {
                getCodeButton.setVisibility(View.GONE);
                verCodeEdit.setVisibility(View.GONE);
            } else {
                getCodeButton.setVisibility(View.VISIBLE);
                verCodeEdit.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (countryPicker != null)
                countryPicker.dismiss();
            SMSSDK.unregisterAllEventHandler();
        } catch (Exception e) {

        }
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v == chooseCountryView) {
            if (countryPicker == null) {
                initCountryPicker();
            }
            countryPicker.show();
        } else if (v == getCodeButton) {
            inputPhone = phoneEdit.getEditableText().toString().trim();
            if (StringUtil.isEmpty(inputPhone)) {
                ToastUtil.show(this, "手机号不能为空！");
                return;
            }

            PhoneNumberUtil.Phone_Type type = PhoneNumberUtil.isValidPhoneNumber(inputPhone);
            if (type == PhoneNumberUtil.Phone_Type.invalid) {
                ToastUtil.show(this, "请输入正确的手机号码");
                return;
            }
            if (type == PhoneNumberUtil.Phone_Type.unknow) {
                ToastUtil.show(this, "未识别到的手机号段");
                return;
            }

            sendVerificationCode(inputPhone, countryCode);
        } else if (v == bindButton) {
            inputPhone = phoneEdit.getEditableText().toString().trim();
            if (StringUtil.isEmpty(inputPhone)) {
                ToastUtil.show(this, "请先填写手机号");
                return;
            }
            String code = verCodeEdit.getEditableText().toString().trim();

            // An unchanged intent number binds directly with no code, but still needs a logged-in
            // user. Any other number needs a non-empty code and goes through verifyCode, which
            // binds on success.
            if (!StringUtil.isEmpty(initialPhone) && initialPhone.equals(inputPhone)) {
                User user = ShareRefrenceUtil.getLoginUser();
                if (user == null) {
                    ToastUtil.show(this, "请先登录");
                    return;
                }

                bindPhone(user.getUserID(), inputPhone);
            } else {
                if (StringUtil.isEmpty(code)) {
                    ToastUtil.show(this, "验证码不能为空！");
                    return;
                }
                verifyCode(code, countryCode);
            }
        } else if (v == goLoginView) {
            startActivity(LoginActivity.createIntent(this));
            finish();
        } else if (v == closeView) {
            closeDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event (repeat count 0) is routed through closeDialog so the
        // exit animates. Returning true consumes it, so the default back handling does not finish
        // the activity at once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            closeDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 验证用户填写的验证码是否能用
    private void verifyCode(String code, String countryCode) {
        // On success, onResult requires a logged-in user and then calls bindPhone with that user's
        // id and inputPhone. The progress dialog opened here stays up, and bindPhone's onFinally
        // calls closeProgressDialog. On failure the dialog is closed here and a wrong-code toast
        // is shown.
        BindTelVerificationCodeVerificationTask task = new BindTelVerificationCodeVerificationTask(this, countryCode, inputPhone, code, 0) {

            @Override
            protected void onSuccess(Boolean verified) throws Exception {
                onResult(verified);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在验证...");
            }

            protected void onResult(Boolean verified) throws Exception {
                super.onSuccess(verified);
                User user = ShareRefrenceUtil.getLoginUser();
                if (user == null) {
                    closeProgressDialog();
                    ToastUtil.show(BindTelDialogThemeActivity.this, "请先登录");
                    return;
                }

                bindPhone(user.getUserID(), inputPhone);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                closeProgressDialog();
                ToastUtil.show(getContext(), "验证码输入错误,请重新输入");
            }

        };
        task.execute();
    }


    /**
     * On a true result, posts a login event with the user id and the user's getLgaxy value. It
     * then sends a BaseEvent tagged EVENT_TEL_BOUND, carrying the phone as its data and as the
     * "bindTel" extra, and closes the dialog. A UserTelRepeatException shows its message in a tip
     * dialog, and any other failure shows a retry toast. onFinally closes the progress dialog in
     * every case.
     */
    private void bindPhone(String uId, String phone) {
        new BindTelVerificationCodeToBindTask(this, uId, phone) {
            @Override
            protected void onSuccess(Boolean bound) throws Exception {
                onResult(bound);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if(e instanceof UserTelRepeatException){
                    SupperActivity.showTipDialog(getContext(), "提示", e.getMessage(), null, new ProxyOnDismissListener.DialogCloseCallBack() {

                        @Override
                        public void onDismiss(Context context, Bundle data) {

                        }
                    }, null);
                } else {
                    ToastUtil.show(getContext(), "绑定手机失败,请重试!");
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在绑定手机...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            protected void onResult(Boolean bound) throws Exception {
                super.onSuccess(bound);
                if (bound) {
                    ToastUtil.show(getContext(), "绑定手机成功...");
                    User user = ShareRefrenceUtil.getLoginUser();
                    if (user != null) {
                        String uid = getUserId();
                        String tid = user.getLgaxy();
                        MainActivity.sendLoginEvent(BaseApplication.getDefaultMessageSender(), getLocation(), uid, tid);

                        BaseEvent bindphoneEvent = new BaseEvent(getLocation(), Location.any, phone);
                        bindphoneEvent.setExtra(java.util.Collections.singletonMap("bindTel", phone));

                        bindphoneEvent.setWhat(SettingService.EVENT_TEL_BOUND);
                        sendEvent(bindphoneEvent);
                    }
                    closeDialog();
                }
            }
        }.execute();
    }


    /**
     * Drives the get-code button label during the wait. onTick keeps the button disabled and
     * onFinish re-enables it with a retry label.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            getCodeButton.setEnabled(true);
            getCodeButton.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled while counting down, so no new code is asked for until onFinish. Integer
            // division truncates, e.g. 59,400 ms left shows "还剩 59秒".
            getCodeButton.setEnabled(false);
            getCodeButton.setText("还剩 " + millisUntilFinished / 1000 + "秒");
        }

    }

    // 提交号码给短信网关
    private void sendVerificationCode(String phone, String countryCode) {
        // 判断是否是国内手机号。如果是中国，走自己服务器接口，如果是海外手机号，走短信通接口
        if (ShareRefrenceUtil.isSmsSdkEnabled() || !"86".equals(countryCode)) {
            // SMSSDK is used whenever its flag is on, even for "86", and always for other codes
            // such as "1". The server task is used only for "86" with the flag off.
            sendSmsCode(countryCode, phone);
        } else {
            requestCodeFromServer(phone);
        }
    }

    // 调用短信通接口，获取验证码
    private void sendSmsCode(String countryCode, String phone) {
        // Clearing earlier handlers first leaves exactly one SendCallbackListener registered, so
        // repeated taps do not deliver duplicate result messages. The button stays disabled until
        // onCodeSent re-enables it.
        SMSSDK.unregisterAllEventHandler();
        SMSSDK.registerEventHandler(new SendCallbackListener(phone, countryCode));
        showProgressDialog("正在获取验证码");
        getCodeButton.setEnabled(false);
        SMSSDK.getVerificationCode(countryCode, phone);
    }

    // 调用服务器接口,获取验证码
    private void requestCodeFromServer(String phoneNumber) {
        final String imei = getImei(this);
        // onFinally closes the progress dialog and re-enables the button after either outcome.
        // onResult forwards the task's phone number and the current countryCode, which is "86" on
        // this route.
        new BindTelVerificationCodeTask(this, phoneNumber, imei) {
            @Override
            protected void onSuccess(Boolean sent) throws Exception {
                onResult(sent);
            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("正在获取验证码");
                getCodeButton.setEnabled(false);
            }

            protected void onResult(Boolean sent) throws Exception {
                onCodeSent(sent, getPhoneNumber(), countryCode);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
                getCodeButton.setEnabled(true);
            }
        }.execute();
    }

    // 处理获取验证码的结果，成功则开始倒计时。
    private void onCodeSent(boolean success, String phone, String countryCode) {

        // Re-enables the button for both outcomes; on success the countdown's first tick disables
        // it again.
        closeProgressDialog();
        getCodeButton.setEnabled(true);
        if (success) {
            // Both callers pass a country code, so the empty check only matters if one arrives
            // blank. In that case nothing is shown and no countdown starts.
            if (!StringUtil.isEmpty(countryCode)) {
                ToastUtil.show(SupperApplication.getAppContext(), "验证码已发送至" + phone + ",请注意查收");
                try {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Counts down 60,000 ms with 1,000 ms ticks, giving about 60 label updates
                    // before onFinish.
                    countDownTimer = new MyCount(60000, 1000);
                    countDownTimer.start();
                } catch (Exception e) {
                }
            }
        } else {
            ToastUtil.show(SupperApplication.getAppContext(), "获取验证码失败");
        }
    }

    // 初始化选择国家弹窗
    private void initCountryPicker() {
        // The popup is anchored to the top text view. A selection such as "1" sets countryCode and
        // shows "+1" on the country view.
        countryPicker = PopupWindowHelper.create(this, topTextView);
        countryPicker.setOnItemSelectedCallBack(new PopupWindowHelper.OnItemSelectedCallBack() {

            @Override
            public void onItemSelected(String code) {
                countryCode = code;
                chooseCountryView.setText("+" + countryCode);
            }
        });
    }

    @Override
    public void executeMessage(Message msg) {
        if (msg.what == msgVerifyResult) {
            // The string is built by SendCallbackListener as phone#countryCode, for example
            // "13800000000#86", and splitting on "#" gives the two parts back.
            String info = (String) msg.obj;
            String[] infos = info.split("#");
            String phone = infos[0];
            String countryCode = infos[1];
            // arg1 and arg2 carry the SMSSDK event and result
            boolean isSuccess = msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE && msg.arg2 == SMSSDK.RESULT_COMPLETE;
            // Any other event and result pair from SMSSDK is reported as a failure.
            onCodeSent(isSuccess, phone, countryCode);
        } else if (msg.what == msgShowContainer) {
            // Shows and slides in the container, then measures it so later animation durations
            // come from its real height.
            containerLayout.setVisibility(View.VISIBLE);
            AnimationUtil.slideIn(containerLayout, getAnimationDuration(), null);
            measureContainer();
        } else if (msg.what == msgShowAlpha) {
            middleAlphaView.setVisibility(View.VISIBLE);
            AnimationUtil.fadeIn(middleAlphaView, null);
        } else if (msg.what == msgHideAndFinish) {
            // Runs after the slide-out delay from closeDialog and hides both views before
            // finishing.
            middleAlphaView.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
            this.finish();
        }
    }

    /**
     * If either animated view is still showing, it fades the backdrop and slides the container
     * out, then finishes after the duration slideOut returns. If both are already gone, for
     * example before the entrance animation, it finishes at once.
     */
    public void closeDialog() {
        if (middleAlphaView.getVisibility() != View.GONE || containerLayout.getVisibility() != View.GONE) {
            AnimationUtil.fadeOut(middleAlphaView, null);
            int duration = AnimationUtil.slideOut(containerLayout, getAnimationDuration(), null);
            sendEmptyMessageDelayed(msgHideAndFinish, duration);
            return;
        }
        this.finish();
    }

    /**
     * Holds the phone and country code from the moment of sending, so the result message names
     * that number even if the field changes later.
     */
    public class SendCallbackListener extends EventHandler {

        private String countryCode;
        private String phoneNumber;

        public SendCallbackListener(String number, String countryCode) {
            this.phoneNumber = number;
            this.countryCode = countryCode;
        }

        @Override
        public void afterEvent(int event, int result, Object data) {
            Message msg = new Message();
            msg.what = msgVerifyResult;
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = phoneNumber + "#" + countryCode;
            sendMessage(msg);
        }
    }


    /**
     * Uses the measured height in pixels as the duration in milliseconds, so a 720 px container
     * animates for 720 ms. It falls back to 500 ms until measurement gives a positive value.
     */
    private int getAnimationDuration() {
        return viewHeight <= 0 ? 500 : viewHeight;
    }

    private int viewHeight = 0;

    private void measureContainer() {
        calcViewSize(containerLayout, new OnViewSizeConfirmed() {
            @Override
            public void onViewSizeConfirmed(View view, int viewType,
                                            int realViewHeight) {
                viewHeight = realViewHeight;
                LogUtil.i(tag, "viewHeightByBottomLayout="
                        + viewHeight);
            }
        });
    }

    @Override
    public void onViewSizeConfirmed(View view, int viewType, int realViewHeight) {
        super.onViewSizeConfirmed(view, viewType, realViewHeight);
        sendEmptyMessage(msgShowContainer);
        sendEmptyMessage(msgShowAlpha);
    }
}
