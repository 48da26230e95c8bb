package com.pelverix.core;

/**
 * 阅读页面的用户操作回调
 */
public interface UserActionListener
{
    void onPrePageFlipped();

    void onNextPageFlipped();

    /** 点击了页面中央 */
    void onCenterTap();

    /** 一帧画完, costTime 为耗时(毫秒) */
    void onFrameEnd(long costTime);

    /** 翻页时的页面加载完成 */
    void onLoadFinished(boolean isNext);
}
