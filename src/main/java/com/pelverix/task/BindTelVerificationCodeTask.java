package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;

/**
 * Asks the app server to send a verification code to the phone; true when it was sent. The token
 * (IMEI or session id) ties the request to this device.
 */
public class BindTelVerificationCodeTask extends BaseRoboAsyncTask<Boolean> {

    @Inject
    UserService userService;

    private final String phone;

    private final String token;

    public BindTelVerificationCodeTask(Context context, String phone, String token) {
        super(context);
        this.phone = phone;
        this.token = token;
    }

    @Override
    public Boolean call() throws Exception {
        return userService.sendVerificationCode(phone, token);
    }

    public String getPhoneNumber() {
        return phone;
    }

    public String getTel() {
        return phone;
    }
}
