package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;
import com.pelverix.model.User;

/**
 * Checks the code the server sent to the phone; true when it is right, else an exception. Type 0
 * binds a phone, 1 logs in by phone, 2 recovers a forgotten password: for 1 and 2 getUser() is
 * then the phone's user.
 */
public class BindTelVerificationCodeVerificationTask extends BaseRoboAsyncTask<Boolean> {

    @Inject
    UserService userService;

    private final String country;

    private final String phone;

    private final String code;

    private final int type;

    private User user;

    public BindTelVerificationCodeVerificationTask(Context context, String countryCode, String phone, String code, int type) {
        super(context);
        this.country = countryCode;
        this.phone = phone;
        this.code = code;
        this.type = type;
    }

    @Override
    public Boolean call() throws Exception {
        user = userService.verifyCode(country, phone, code, type);
        return true;
    }

    public User getUser() {
        return user;
    }
}
