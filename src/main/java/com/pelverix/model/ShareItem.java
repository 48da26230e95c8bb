/*
 * Immutable share-panel entry tying an icon resource and label to the Umeng SHARE_MEDIA platform
 * that sharing should target.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享面板中的一个平台
 */
public class ShareItem implements AdapterEntity
{
    private final int iconRes;
    private final String name;
    private final SHARE_MEDIA shareType;

    public ShareItem(int iconRes, String name, SHARE_MEDIA shareType)
    {
        this.iconRes = iconRes;
        this.name = name;
        this.shareType = shareType;
    }

    public int getIconRes() { return iconRes; }

    public String getName() { return name; }

    public SHARE_MEDIA getShareType() { return shareType; }
}
