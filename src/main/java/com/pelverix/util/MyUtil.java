package com.pelverix.util;

import com.pelverix.base.SupperApplication;
import com.umeng.analytics.MobclickAgent;

public class MyUtil {

    /** The "switch_state" online parameter, "true" or "false" (unset reads as false). */
    public static String getSwitchState() {
        return MobclickAgent.getConfigParams(SupperApplication.getAppContext(), "switch_state");
    }
}
