/*
 * Takes a phone number and a country code and asks for a verification code to be sent to it. On
 * success it opens InputVerificationCodeActivity for a result, and a RESULT_OK from that screen
 * closes this one too. The SMS SDK is used when its flag is set or the country is not 86; its
 * answer comes back through an event handler as a MSG_CODE_RESULT message handled in
 * executeMessage. Otherwise BindTelVerificationCodeTask asks the server and calls onCodeResult
 * directly. The next button stays disabled from the request until a result or a task exception
 * arrives, and the type extra is passed on unchanged.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.BindTelVerificationCodeTask;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.widget.PopupWindowHelper;

import roboguice.inject.InjectView;

/**
 * Phone number entry: a verification code is sent to the number (own server for +86, else the SMS
 * SDK, as on the login screen), then InputVerificationCodeActivity takes the code.
 */
public class InputPhoneNumberAcitivity extends SupperActivity implements View.OnClickListener {

    /**
     * The message what value that executeMessage recognises as an SMS SDK result.
     */
    private static final int MSG_CODE_RESULT = 1;

    /**
     * Request code matched in onActivityResult to detect a finished verification.
     */
    private static final int REQUEST_VERIFY = 1;

    @InjectView(R.id.act_input_phone_number_country)
    TextView countryView;

    @InjectView(R.id.act_input_phone_number_phone)
    EditText phoneEdit;

    @InjectView(R.id.act_input_phone_number_next)
    Button nextButton;

    private PopupWindowHelper countryPicker;

    /**
     * Starts as 86, so the 11-digit check and the server path apply until the picker sets another
     * code.
     */
    private String countryCode = "86";

    /** 1: log in by phone, 2: forgotten password (see InputVerificationCodeActivity) */
    public static Intent createIntent(Context context, int type) {
        return new Intent(context, InputPhoneNumberAcitivity.class).putExtra("type", type);
    }

    private int getType() {
        // A missing extra counts as type 1, the phone login.
        return getIntent().getIntExtra("type", 1);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_input_phone_number;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getType() == 2 ? "找回密码" : "手机号登录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countryView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == countryView) {
            // The picker is built on the first tap and reused after that; onDestroy dismisses it.
            if (countryPicker == null) {
                countryPicker = PopupWindowHelper.create(this, countryView);
                countryPicker.setOnItemSelectedCallBack(new PopupWindowHelper.OnItemSelectedCallBack() {
                    @Override
                    public void onItemSelected(String code) {
                        countryCode = code;
                        countryView.setText("+" + code);
                    }
                });
            }
            countryPicker.show();
        } else if (v == nextButton) {
            // Trimming makes input of spaces only count as empty.
            String tel = phoneEdit.getText().toString().trim();
            if (tel.length() == 0) {
                ToastUtil.show(this, "请输入手机号");
                return;
            }
            // Only for 86 is the length checked. For example, a 10-digit number is rejected under
            // 86, while under any other code any non-empty input is sent.
            if ("86".equals(countryCode) && tel.length() != 11) {
                ToastUtil.show(this, "请输入正确的手机号");
                return;
            }
            sendCode(tel);
        }
    }

    private void sendCode(final String tel) {
        // Disabling the button keeps a second request from starting before the first one answers.
        nextButton.setEnabled(false);
        if (ShareRefrenceUtil.isSmsSdkEnabled() || !"86".equals(countryCode)) {
            // Removing all earlier handlers first means only this one, with this tel, answers the
            // request.
            SMSSDK.unregisterAllEventHandler();
            SMSSDK.registerEventHandler(new EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {
                    // The SDK result is not handled here. It is passed through sendMessage to
                    // executeMessage.
                    Message msg = Message.obtain();
                    msg.what = MSG_CODE_RESULT;
                    // arg1 is 1 only for a completed get-verification-code event. Any other event,
                    // or any other result, counts as a failure.
                    msg.arg1 = event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result == SMSSDK.RESULT_COMPLETE ? 1 : 0;
                    // The number rides in obj so that executeMessage can pass it on to
                    // onCodeResult.
                    msg.obj = tel;
                    sendMessage(msg);
                }
            });
            // This progress dialog is closed in onCodeResult.
            showProgressDialog("正在获取验证码");
            SMSSDK.getVerificationCode(countryCode, tel);
            return;
        }
        // Server path: this is taken only for country 86 with the SMS SDK flag off. No progress
        // dialog is shown on it.
        new BindTelVerificationCodeTask(this, tel, getSessionId(this)) {
            @Override
            protected void onSuccess(Boolean sent) throws Exception {
                onCodeResult(sent, tel);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // onCodeResult is not reached after an exception, so the button is re-enabled
                // here.
                nextButton.setEnabled(true);
            }
        }.execute();
    }

    private void onCodeResult(boolean sent, String tel) {
        // This runs on both paths, including the server path, where no progress dialog was opened.
        closeProgressDialog();
        nextButton.setEnabled(true);
        if (!sent) {
            ToastUtil.show(this, "获取验证码失败");
            return;
        }
        // The country code, number and type are forwarded so that the next screen can show and
        // verify them.
        startActivityForResult(InputVerificationCodeActivity.createIntent(this, countryCode, tel, getType()), REQUEST_VERIFY);
    }

    @Override
    public void executeMessage(Message msg) {
        if (msg.what == MSG_CODE_RESULT) {
            onCodeResult(msg.arg1 == 1, (String) msg.obj);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VERIFY && resultCode == RESULT_OK) {
            // The code screen returns RESULT_OK once verification is done, so phone entry closes
            // as well.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No SMS SDK handler of this screen stays registered after it is destroyed.
        SMSSDK.unregisterAllEventHandler();
        if (countryPicker != null) {
            countryPicker.dismiss();
        }
    }
}
