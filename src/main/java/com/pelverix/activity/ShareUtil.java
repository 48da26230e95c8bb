package com.pelverix.activity;

import android.app.Activity;
import android.graphics.Bitmap;

import com.core.sdk.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * The Umeng social service of a screen: platform sign-in (getSocialService) and sharing a title,
 * text and image through it; what the service answers is shown.
 */
public class ShareUtil {

    private static final String DESCRIPTOR = "com.umeng.share";

    private Activity activity;

    private final UMSocialService service;

    private final SocializeListeners.SnsPostListener answerListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onComplete(String message) {
            if (activity != null) {
                ToastUtil.show(activity, message);
            }
        }
    };

    public static UMSocialService getSocialService(Activity activity) {
        return UMServiceFactory.getUMSocialService(DESCRIPTOR);
    }

    public ShareUtil(Activity activity) {
        this.activity = activity;
        this.service = getSocialService(activity);
    }

    /** countsForShareTask: a finished share would count for the task centre; none finishes here. */
    public ShareUtil(Activity activity, boolean countsForShareTask) {
        this(activity);
    }

    public void setShareContent(String title, String content, Bitmap image) {
        service.setShareContent(title, content, image);
    }

    /** Opens the service's share panel, where the user picks the platform. */
    public void share() {
        service.openShare(activity, answerListener);
    }

    public void share(SHARE_MEDIA platform) {
        service.postShare(activity, platform, answerListener);
    }

    public void release() {
        activity = null;
    }
}
