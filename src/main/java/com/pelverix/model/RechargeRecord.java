/*
 * ORMLite row in _recharge_record for one coin top-up or reward. The class has setters for every
 * field except the generated id and offers no getters, so records are built and stored through it
 * but not read back.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一次金币充值或奖励 (表 _recharge_record); payChannel: 5 签到, 6 分享, 7 绑定手机, 8 活动, 9 安装应用, 10 拾金币
 */
@DatabaseTable(tableName = "_recharge_record")
public class RechargeRecord
{
    /**
     * The database generates this on insert, so it stays 0 until the record is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String orderId;
    @DatabaseField
    private String userId;
    @DatabaseField
    private int goldNum;
    @DatabaseField
    private float price;
    @DatabaseField
    private long createTime;
    @DatabaseField
    private int noticeStatus;
    /**
     * Reward channels are numbered 5 to 10; other values are not listed here.
     */
    @DatabaseField
    private int payChannel;

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public void setUserId(String userId) { this.userId = userId; }

    public void setGoldNum(int goldNum) { this.goldNum = goldNum; }

    public void setPrice(float price) { this.price = price; }

    public void setCreateTime(long createTime) { this.createTime = createTime; }

    public void setNoticeStatus(int noticeStatus) { this.noticeStatus = noticeStatus; }

    public void setPayChannel(int payChannel) { this.payChannel = payChannel; }
}
