// Stand-in for the Umeng social SDK's token cache (not served): no platform was ever authorized.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return false;
    }

    public static boolean isAuthenticatedAndTokenNotExpired(Context context, SHARE_MEDIA platform) {
        return false;
    }

    public static long getTokenExpiresIn(Context context, SHARE_MEDIA platform) {
        return 0;
    }

    public static boolean isQQAuthExpired(String expiresIn) {
        return true;
    }

    public static String getUsid(Context context, SHARE_MEDIA platform) {
        return null;
    }
}
