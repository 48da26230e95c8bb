// Stand-in for the Umeng social SDK's service (not served): sign-in and sharing answer that the platform is not available.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

public interface UMSocialService {

    SocializeConfig getConfig();

    void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

    void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);

    void setShareContent(String title, String text, Bitmap image);

    /** Shares the content on the platform; the listener gets the service's answer. */
    void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);

    /** Opens the share panel, where the user picks the platform; the listener gets the service's answer. */
    void openShare(Activity activity, SocializeListeners.SnsPostListener listener);
}
