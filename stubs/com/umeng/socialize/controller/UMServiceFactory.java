// Stand-in for the Umeng social SDK's factory (not served): its service reports every platform as not available,
// and logs what a share hands it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMServiceFactory {

    /** Status that getPlatformInfo reports: no platform answered (200 would be success). */
    private static final int STATUS_NOT_AVAILABLE = -1;

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService() {
            private final SocializeConfig config = new SocializeConfig();
            private String title, text;
            private Bitmap image;

            @Override
            public SocializeConfig getConfig() {
                return config;
            }

            @Override
            public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
                // Signs nothing in: onStart, then always onError, where the Umeng SDK runs the
                // platform's sign-in and may call onComplete or onCancel.
                listener.onStart(platform);
                listener.onError(new SocializeException(platform + " 平台不可用"), platform);
            }

            @Override
            public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
                listener.onStart();
                // Fetches nothing and passes a null map, where the Umeng SDK passes the user's
                // platform info.
                listener.onComplete(STATUS_NOT_AVAILABLE, null);
            }

            @Override
            public void setShareContent(String title, String text, Bitmap image) {
                this.title = title;
                this.text = text;
                this.image = image;
            }

            @Override
            public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
                log(platform);
                listener.onComplete(platform + " 平台不可用, 无法分享");
            }

            @Override
            public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
                log(null);
                listener.onComplete("没有可用的分享平台, 无法分享");
            }

            private void log(SHARE_MEDIA platform) {
                Log.i("UMSocialService", (platform == null ? "share panel" : "share to " + platform) + ": " + title + " | " + text
                        + (image == null ? "" : " | image " + image.getWidth() + "x" + image.getHeight()));
            }
        };
    }
}
