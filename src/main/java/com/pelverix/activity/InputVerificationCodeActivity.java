/*
 * Shows where the code was sent and submits the typed code for verification. The code goes to
 * BindTelVerificationCodeVerificationTask together with the country code, phone and type from the
 * intent. Every onSuccess leads to onVerified with the task's user; the Boolean result is not
 * read. When a user comes back, an EVENT_ACCOUNT_LOGIN event carrying uid and pwd goes to the
 * login screen's location. The screen then finishes with RESULT_OK, which also makes
 * InputPhoneNumberAcitivity finish.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelVerificationCodeVerificationTask;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Takes the verification code sent to the phone. Once the server accepts it, the phone's user
 * (type 1 phone login: made on first use; type 2 forgotten password) is logged in by the login
 * screen (event EVENT_ACCOUNT_LOGIN with uid/pwd) and this screen closes with RESULT_OK.
 */
public class InputVerificationCodeActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_input_verification_code_tip)
    TextView tipView;

    @InjectView(R.id.act_input_verification_code_code)
    EditText codeEdit;

    @InjectView(R.id.act_input_verification_code_ok)
    Button okButton;

    /**
     * These extras are read again in onCreate for the tip and in onClick for the request.
     */
    public static Intent createIntent(Context context, String countryCode, String phone, int type) {
        return new Intent(context, InputVerificationCodeActivity.class).putExtra("countryCode", countryCode)
                .putExtra("phone", phone).putExtra("type", type);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_input_verification_code;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("输入验证码");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tip is built from the extras, for example "+86 13800138000" followed the prefix
        // text.
        tipView.setText("验证码已发送至 +" + getIntent().getStringExtra("countryCode") + " " + getIntent().getStringExtra("phone"));
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String code = codeEdit.getText().toString().trim();
        // An empty or spaces-only code shows a toast and sends no request.
        if (code.length() == 0) {
            ToastUtil.show(this, "验证码不能为空！");
            return;
        }
        Intent intent = getIntent();
        new BindTelVerificationCodeVerificationTask(this, intent.getStringExtra("countryCode"), intent.getStringExtra("phone"),
                code, intent.getIntExtra("type", 1)) {
            @Override
            protected void onSuccess(Boolean verified) throws Exception {
                // The user comes from the task and may be null, which onVerified handles.
                onVerified(getUser());
            }
        }.execute();
    }

    private void onVerified(User user) {
        // With no user, no login event is sent, but the screen still finishes with RESULT_OK.
        if (user != null) {
            BaseEvent event = new BaseEvent(getLocation(), LoginActivity.getLocation());
            event.setWhat(SettingService.EVENT_ACCOUNT_LOGIN);
            Map<String, String> extra = new HashMap<String, String>();
            extra.put("uid", user.getUserID());
            // The pwd extra is filled from getLgaxy, as it stands.
            extra.put("pwd", user.getLgaxy());
            event.setExtra(extra);
            sendEvent(event);
        }
        // The calling phone entry screen finishes when it receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
