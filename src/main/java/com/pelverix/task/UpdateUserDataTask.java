/*
 * Sends the user's profile edits to the server under the account's name and token. It then stores
 * the returned user both through ShareRefrenceUtil and in userDao before returning true.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;
import android.util.Base64;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.UserService;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Saves the user's nickname, gender ("1" man, "2" woman), intro and, when given, a new avatar
 * image on the server, then keeps the updated user; true when done.
 */
public class UpdateUserDataTask extends AccountAuthenticatedTask<Object> {

    @Inject
    UserService userService;

    private final String nickName;

    private final String gender;

    private final String intro;

    /**
     * Optional: null sends no icon.
     */
    private final File avatar;

    public UpdateUserDataTask(Context context, String nickName, String gender, String intro, File avatar) {
        super(context);
        this.nickName = nickName;
        this.gender = gender;
        this.intro = intro;
        this.avatar = avatar;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        // The whole file is read into memory and Base64-encoded with NO_WRAP, so the string has no
        // line breaks. A missing or unreadable file throws before any request is made.
        String icon = avatar == null ? null : Base64.encodeToString(FileUtils.readFileToByteArray(avatar), Base64.NO_WRAP);
        User user = userService.updateUser(account.name, getToken(), nickName, gender, intro, icon);
        // The user returned by the server, not the local fields, is what gets stored.
        ShareRefrenceUtil.saveUser(user);
        userDao.saveUser(user);
        return true;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
