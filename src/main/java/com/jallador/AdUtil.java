/*
 * Ad helpers: one picks the call-to-action label for a native ad from whether it is an app ad and
 * what its app status is, and the other converts dp to pixels using the display density. The
 * screen ad builder uses the converter to shrink its views on small screens.
 */
package com.jallador;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADDataRef;

public class AdUtil {
    public static final String appId = "YOUR_APP_ID";
    public static final String posId = "YOUR_POS_ID";

    /**
     * Returns an empty string for a null ad. App ads map status codes 0, 1, 2, 4 and 8 to their
     * own labels, and any other code gets the same label as 0. Non-app ads always get one fixed
     * label.
     */
    public static String getActionText(NativeADDataRef ad) {
        if (ad == null) return "";
        String actionText = null;
        if (ad.isAPP()) {
            int appStatus = ad.getAPPStatus();
            switch (appStatus) {
                case 0:
                    actionText = "立即下载";
                    break;
                case 1:
                    actionText = "点击启动";
                    break;
                case 2:
                    actionText = "点击更新";
                    break;
                case 4:
                    actionText = "下载中...";
                    break;
                case 8:
                    actionText = "点击安装";
                    break;
                default:
                    actionText = "立即下载";
                    break;
            }
        } else {
            actionText = "立即前往";
        }
        return actionText;
    }

    /**
     * 将dp转换为与之相等的px
     */
    public static int dpToPx(Context mContext, float dp) {
        if (dp == 0) return 0;
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, e.g.
        // 250dp at density 2.75 is 687.5, plus 0.5 gives 688.
        return (int) (dp * scale + 0.5f);
    }
}
