package com.pelverix.util;

import android.app.Activity;
import android.content.Context;

/**
 * Hooks of the recommendation analytics SDK. That SDK is not part of the build, so nothing is
 * reported.
 */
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
