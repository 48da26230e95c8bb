/*
 * Returns the personal-center config item for this build's channel. The item comes from a
 * version-tagged cache file when that file is under four hours old and matches the current version
 * code. Otherwise it comes from the Umeng online parameter for that version, which is then written
 * to the cache. The result is null when the cache is not used and the online value is empty or
 * parses to null.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.UmengOnLineConfig;
import com.pelverix.model.UmengOnLineConfigItem;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 从在线获取个人中心配置数据
 */
public class UmengOnLineConfigLoadTask extends BaseRoboAsyncTask<UmengOnLineConfigItem>
{
    public UmengOnLineConfigLoadTask(Context context)
    {
        super(context);
    }

    @Override
    public UmengOnLineConfigItem call() throws Exception
    {
        return loadOnlineConfigItem();
    }

    /**
     * 加载友盟在线配置的UmengOnLineConfigItem对象
     *
     * @return 获取到的item
     * @throws Exception 获取数据异常时会抛出异常
     */
    public UmengOnLineConfigItem loadOnlineConfigItem() throws Exception
    {
        int version = SettingService.getVersionCode(getContext());
        String channelId = SupperApplication.getChannelId();
        UmengOnLineConfigItem retConfigItem = null;

        String umengCfgPath = PathUtil.getUmengUserCenterCfgPath();
        File file = new File(umengCfgPath);
        try
        {
            if (file.exists() && file.length() > 0)
            {
                String text = FileUtil.getTextByFilePath(umengCfgPath);
                UmengOnLineConfig cfg = GsonUtil.getGson().fromJson(text, UmengOnLineConfig.class);
                long age = System.currentTimeMillis() - cfg.getLastUpdateTime();

                // Both the age and the version must match, so a fresh cache written for version
                // 120 is ignored after an upgrade to 121.
                if (cfg != null && age < 4 * 60 * 60 * 1000 && String.valueOf(version).equalsIgnoreCase(cfg.getVersionId()))
                {
                    retConfigItem = cfg.getItemByChannelId(channelId);
                    return retConfigItem;
                }
            }
        } catch (Exception ex)
        {
            // Any failure while reading or parsing the cache deletes the file, so later runs go
            // online instead of retrying it.
            IOUtil.deleteFile(file);
        }

        // The key includes the version code; for example, version 120 reads "cfg_usercenter_120".
        String onlineConfigText = MobclickAgent.getConfigParams(getContext(), "cfg_usercenter_" + version);
        if (onlineConfigText == null || onlineConfigText.trim().length() == 0)
        {
            // retConfigItem is still null here, because the cache path returns as soon as it is
            // taken.
            return retConfigItem;
        }

        // Parse errors in the online text are not caught and fail the task.
        UmengOnLineConfig cfg = GsonUtil.getGson().fromJson(onlineConfigText, UmengOnLineConfig.class);
        if (cfg == null)
        {
            return retConfigItem;
        }

        try
        {
            FileUtil.saveTextToFilePath(umengCfgPath, GsonUtil.getGson().toJson(cfg));
        } catch (Exception ex)
        {
            // A failed save deletes whatever is at the path, but the parsed item is still
            // returned.
            IOUtil.delete(umengCfgPath);
        }
        retConfigItem = cfg.getItemByChannelId(channelId);
        return retConfigItem;
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }
}
