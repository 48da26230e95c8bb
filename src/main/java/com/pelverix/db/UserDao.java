/*
 * Reads, saves and deletes logged-in user rows by user ID through the injected DBHelper's ORMLite
 * Dao.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.User;

/**
 * 登录过的用户
 */
@Singleton
public class UserDao
{
    @Inject
    DBHelper dbHelper;

    private Dao<User, String> getDao() throws Exception
    {
        return dbHelper.getDao(User.class);
    }

    public User getUser(String userId) throws Exception
    {
        // Null when no row has this ID.
        return getDao().queryForId(userId);
    }

    public void saveUser(User user) throws Exception
    {
        // Inserts a new user or overwrites the row with the same ID.
        getDao().createOrUpdate(user);
    }

    public void deleteUser(String userId) throws Exception
    {
        getDao().deleteById(userId);
    }
}
