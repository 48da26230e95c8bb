/*
 * Decides, without showing progress, whether the temporary-account switch is on for the logged-in
 * user, using the Umeng online parameter "cfg_account_tmp_on_off_2".
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;
import com.umeng.analytics.MobclickAgent;

public class UmengChangeToTempAccountLoadTask extends BaseRoboAsyncTask<Boolean>
{

    public UmengChangeToTempAccountLoadTask(Context context)
    {
        super(context);
    }

    public Boolean isTempAccountSwitchOn() throws Exception
    {
        User user = ShareRefrenceUtil.getLoginUser();
        Boolean switchOn = false;
        // When there is no login user, or the user is already temporary, the result is false and
        // the online lookup is skipped.
        if (user == null || user.isTempUser())
        {
            switchOn = false;
        } else
        {
            String onOffValue = MobclickAgent.getConfigParams(getContext(), "cfg_account_tmp_on_off_2");
            if (StringUtil.isEmpty(onOffValue))
            {
                switchOn = false;
            } else
            {
                // Only a trimmed value of exactly "1" turns the switch on, so " 1 " gives true and
                // "true" gives false.
                switchOn = "1".equals(onOffValue.trim());
            }
        }
        return switchOn;
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    @Override
    public Boolean call() throws Exception
    {
        return isTempAccountSwitchOn();
    }
}
