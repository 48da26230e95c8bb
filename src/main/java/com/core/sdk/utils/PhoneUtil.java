/*
 * Reads the SIM subscriber id and the device id through a TelephonyManager fetched from the
 * context on each call.
 */
package com.core.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getSubscriberId(Context context) {
        return telephony(context).getSubscriberId();
    }

    public static String getIMEI(Context context) {
        return telephony(context).getDeviceId();
    }
}
