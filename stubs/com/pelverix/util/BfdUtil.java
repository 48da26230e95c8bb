// Stand-in for the app's wrapper of a recommendation analytics SDK (not served): the hooks report nothing.
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;

public class BfdUtil {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }
}
