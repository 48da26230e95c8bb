/*
 * Supplies primary and secondary storage device info for a given context.
 */
package com.pelverix.util;

import android.content.Context;

import com.pelverix.util.Dev_MountInfo.DevInfo;

public interface IDev {

    public DevInfo getPrimaryDevInfo(Context context);

    public DevInfo getSecondaryDevInfo(Context context);

}
