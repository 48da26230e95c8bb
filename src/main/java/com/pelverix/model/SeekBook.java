/*
 * A book-request post with its author's id, name, avatar and intro, the post text, creation time,
 * and reply and like counts. Everything is read-only, so the counts are not updated locally.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 求书帖
 */
public class SeekBook implements AdapterEntity, Serializable
{
    /**
     * Fixed stream version keeps serialized posts compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String postId;
    private String userId;
    private String nickName;
    private String userIconURL;
    private String userIntro;
    private String intro;
    private long addTime;
    private int replyCount;
    private int praiseCount;

    public String getPostId() { return postId; }

    public String getUserId() { return userId; }

    public String getNickName() { return nickName; }

    public String getUserIconURL() { return userIconURL; }

    public String getUserIntro() { return userIntro; }

    public String getIntro() { return intro; }

    public long getAddTime() { return addTime; }

    public int getReplyCount() { return replyCount; }

    public int getPraiseCount() { return praiseCount; }
}
