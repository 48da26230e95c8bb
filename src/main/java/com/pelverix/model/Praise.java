/*
 * A user who liked something: user id and avatar link, read-only.
 */
package com.pelverix.model;

/**
 * 点赞的用户
 */
public class Praise
{
    private String userId;
    private String userIconURL;

    public String getUserId() { return userId; }

    public String getUserIconURL() { return userIconURL; }
}
