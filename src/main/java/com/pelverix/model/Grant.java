/*
 * One tip given to a book list: who gave it, their avatar, how many coins and when. No code here
 * sets the fields.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 书单的一次打赏
 */
public class Grant implements AdapterEntity
{
    private String userId;
    private String nickName;
    private String userIconURL;
    private int goldNum;
    private long grantTime;

    public String getUserId() { return userId; }

    public String getNickName() { return nickName; }

    public String getUserIconURL() { return userIconURL; }

    public int getGoldNum() { return goldNum; }

    public long getGrantTime() { return grantTime; }
}
