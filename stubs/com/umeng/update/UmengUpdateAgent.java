// Stand-in for the Umeng update SDK (not served): no update server, so no update is ever offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setAppkey(String appKey) {
    }

    public static void setChannel(String channel) {
    }

    public static void update(Context context) {
    }
}
