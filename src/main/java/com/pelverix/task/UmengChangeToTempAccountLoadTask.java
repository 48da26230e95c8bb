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

    /**
     * True only for a logged-in user who is not temporary and whose online switch value, trimmed,
     * is exactly "1". No user, a temporary user or an empty value all give false.
     */
    public Boolean isTempAccountSwitchOn() throws Exception
    {
        User user = ShareRefrenceUtil.getLoginUser();
        Boolean retB = false;
        if (user == null || user.isTempUser())
        {
            retB = false;
        } else
        {
            String temp_on_off = MobclickAgent.getConfigParams(getContext(), "cfg_account_tmp_on_off_2");
            if (StringUtil.isEmpty(temp_on_off))
            {
                retB = false;
            } else
            {
                retB = "1".equals(temp_on_off.trim());
            }
        }
        return retB;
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
