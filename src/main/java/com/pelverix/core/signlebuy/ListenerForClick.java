/*
 * Callbacks a single-chapter purchase page fires for buying, opening the VIP page or batch
 * download, toggling auto-download and the share check.
 */
package com.pelverix.core.signlebuy;

import android.view.View;

import com.pelverix.model.OnLineChapterInfo;

/**
 * 单章购买页上的操作
 */
public interface ListenerForClick {

    void onBuyClick(View view, OnLineChapterInfo chapter);

    void openVipPage(OnLineChapterInfo chapter);

    void openBatchDownload(OnLineChapterInfo chapter);

    void setAutoDownload(boolean autoDownload);

    void checkFormalUserAndShare();
}
