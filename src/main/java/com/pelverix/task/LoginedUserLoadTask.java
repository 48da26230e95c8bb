/*
 * Fetches the logged-in users from UserService. A service exception is printed and swallowed, so
 * call returns null instead of failing.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;
import com.pelverix.model.User;

import java.util.List;

public class LoginedUserLoadTask extends BaseRoboAsyncTask
{
    @Inject
    UserService userService;

    public LoginedUserLoadTask(Context context)
    {
        super(context);
    }

    @Override
    public Object call() throws Exception
    {
        return loadUsers();
    }

    public List<User> loadUsers() throws Exception
    {
        List<User> users = null;
        try
        {
            users = userService.getLoginedUsers();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return users;
    }
}
