/*
 * Sends the bind-phone request for one user and phone to UserService in the background; the
 * Boolean result is the service's answer, and getUserId tells the caller which user it was for.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;

/**
 * Binds the phone to the user; a number bound before fails with UserTelRepeatException.
 */
public class BindTelVerificationCodeToBindTask extends BaseRoboAsyncTask<Boolean> {

    @Inject
    UserService userService;

    private final String userId;

    private final String phone;

    public BindTelVerificationCodeToBindTask(Context context, String userId, String phone) {
        super(context);
        this.userId = userId;
        this.phone = phone;
    }

    @Override
    public Boolean call() throws Exception {
        return userService.bindTel(userId, phone);
    }

    public String getUserId() {
        return userId;
    }
}
