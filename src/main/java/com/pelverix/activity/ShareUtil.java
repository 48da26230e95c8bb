package com.pelverix.activity;

import android.app.Activity;
import android.graphics.Bitmap;

import com.core.sdk.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * The Umeng social service of a screen: platform sign-in (getSocialService) and sharing a title,
 * text and image. The social SDK offers no platform here, so a share only says so.
 */
public class ShareUtil {

    private static final String DESCRIPTOR = "com.umeng.share";

    private Activity activity;

    private String title;

    public static UMSocialService getSocialService(Activity activity) {
        return UMServiceFactory.getUMSocialService(DESCRIPTOR);
    }

    public ShareUtil(Activity activity) {
        this.activity = activity;
    }

    /** countsForShareTask: a finished share would count for the task centre; none finishes here. */
    public ShareUtil(Activity activity, boolean countsForShareTask) {
        this(activity);
    }

    public void setShareContent(String title, String content, Bitmap image) {
        this.title = title;
    }

    /** Opens the share panel: no platform is available. */
    public void share() {
        ToastUtil.show(activity, "没有可用的分享平台, 无法分享");
    }

    public void share(SHARE_MEDIA platform) {
        ToastUtil.show(activity, platform + " 平台不可用, 无法分享" + (title == null ? "" : "「" + title + "」"));
    }

    public void release() {
        activity = null;
    }
}
