// Stand-in for the Umeng social SDK's factory (not served): its service reports every platform as not available.
package com.umeng.socialize.controller;

import android.content.Context;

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

            @Override
            public SocializeConfig getConfig() {
                return config;
            }

            @Override
            public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
                listener.onStart(platform);
                listener.onError(new SocializeException(platform + " 平台不可用"), platform);
            }

            @Override
            public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
                listener.onStart();
                listener.onComplete(STATUS_NOT_AVAILABLE, null);
            }
        };
    }
}
