/*
 * Reports, without showing progress, whether the SMS switch read from the Umeng online parameter
 * "sms_liantong_onoff" is on.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseRoboAsyncTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 获取联通短信开关配置的任务
 */
public class UmengLianTongOnOffLoadTask extends BaseRoboAsyncTask<Boolean>
{
    public UmengLianTongOnOffLoadTask(Context context)
    {
        super(context);
    }

    @Override
    public Boolean call() throws Exception
    {
        return isLianTongEnabled();
    }

    public Boolean isLianTongEnabled() throws Exception
    {
        String onlineEnableConfig = null;
        try
        {
            onlineEnableConfig = MobclickAgent.getConfigParams(getContext(), "sms_liantong_onoff");
        }catch (Exception ex)
        {
           //ignore for now
        }
        // A failed lookup leaves the value null, and this check turns that into false instead of
        // failing the task.
        if (StringUtil.isEmpty(onlineEnableConfig))
        {
            return false;
        }

        //去掉空白和换行符后判断是否为"1"
        return "1".equals(StringUtil.replaceTrim_R_N(onlineEnableConfig));
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }
}
