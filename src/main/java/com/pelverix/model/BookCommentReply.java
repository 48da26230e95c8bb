/*
 * Holds one reply in a review's thread: who wrote it, whom it answers, its text and when it was
 * added. Only getters exist, so deserialization sets every field.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 书评的一条回复; floorReplyId 是所在楼层的回复ID
 */
public class BookCommentReply implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    private String replyId;
    private String floorReplyId;
    /**
     * userId, nickName and userIconURL describe the reply's author, not the user being answered.
     */
    private String userId;
    private String nickName;
    private String userIconURL;
    /** 被回复者的昵称 */
    private String replyNickName;
    private String content;
    private long addTime;

    public String getReplyId() { return replyId; }

    public String getFloorReplyId() { return floorReplyId; }

    public String getUserId() { return userId; }

    public String getNickName() { return nickName; }

    public String getUserIconURL() { return userIconURL; }

    public String getReplyNickName() { return replyNickName; }

    public String getContent() { return content; }

    public long getAddTime() { return addTime; }
}
