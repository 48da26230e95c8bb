/*
 * Immutable adapter item for a friend or friend request. It holds the avatar link, name and
 * message text exactly as passed in.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 好友或好友申请
 */
public class FriendInfo implements AdapterEntity
{
    private final String avatarUrl;
    private final String name;
    private final String message;

    public FriendInfo(String avatarUrl, String name, String message)
    {
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.message = message;
    }

    public String getAvatarUrl() { return avatarUrl; }

    public String getName() { return name; }

    public String getMessage() { return message; }
}
