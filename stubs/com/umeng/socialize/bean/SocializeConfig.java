// Stand-in for the Umeng social SDK's config (not served): no platform SSO handler is installed.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void removeSsoHandler(SHARE_MEDIA platform) {
    }
}
