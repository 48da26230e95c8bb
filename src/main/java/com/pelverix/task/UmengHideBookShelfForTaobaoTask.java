/*
 * Decides whether an advert slot should be hidden for the running app version. The book_detail_qq
 * slot is hidden outright unless the app type is shuxiang or market_other. Otherwise a JSON map
 * from slot name to comma-separated version codes comes from a cache file when it is under four
 * hours old, or else from the Umeng online parameter "advert_slot_hide_cfg". A non-empty online
 * map also refreshes the cache. isInHideList then turns the selected map entry into the result.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UmengHideBookShelfForTaobaoTask extends BaseRoboAsyncTask<Boolean>
{
    /**
     * Each constant's name() is the key looked up in the hide config map, so renaming a constant
     * changes which entry it reads.
     */
    public enum Advert_Slot_ID
    {
        book_shelf_taobao,//书架页面下方淘宝头条,
        book_detail_qq,//书籍详情页面下方QQ广告
    }

    private final Advert_Slot_ID slotId;

    public UmengHideBookShelfForTaobaoTask(Context context, Advert_Slot_ID slotId)
    {
        super(context);
        this.slotId = slotId;
    }

    @Override
    public Boolean call() throws Exception
    {
        return shouldHideBookShelf();
    }

    public Boolean shouldHideBookShelf() throws Exception
    {
        //如果为QQ广告，只在shuxiang和market_other渠道下投放
        if (slotId == Advert_Slot_ID.book_detail_qq)
        {
            PathUtil.AppType appType = PathUtil.getAppType();
            if (appType != PathUtil.AppType.shuxiang && appType != PathUtil.AppType.market_other)
            {
                return true;
            }
        }

        // The version code is turned into a string so it can be compared against the listed codes.
        String versionCode = String.valueOf(SettingService.getAppVersionCode());

        Map<String, String> hideCfgMap = null;
        // Both slots share one cache file, because the whole map is stored and the slot only
        // selects an entry from it.
        String cacheFilePath = PathUtil.getCacheDir() + UmengHideBookShelfForTaobaoTask.class.getSimpleName() + ".data";
        // A missing, empty or unreadable cache file leaves hideCfgMap null, and the method goes on
        // to the online lookup.
        try
        {

            File cacheFile = new File(cacheFilePath);
            String hideCfgJson = null;
            if (cacheFile.exists() && cacheFile.length() > 0)
            {
                hideCfgJson = FileUtil.getTextByFilePath(cacheFile.getAbsolutePath());
            }

            if (hideCfgJson != null && hideCfgJson.trim().length() > 0)
            {
                Type type = new TypeToken<Map<String, String>>()
                {
                }.getType();
                hideCfgMap = GsonUtil.getGson().fromJson(hideCfgJson, type);

            }

        } catch (Exception e)
        {

        }
        if (hideCfgMap != null && hideCfgMap.size() > 0)
        {
            try
            {

                if (hideCfgMap.containsKey("advert_config_last_update_time"))
                {
                    // This timestamp is written by this method when it saves an online map. If the
                    // value is missing or cannot be parsed, the cache is skipped and an online
                    // fetch happens.
                    long startTime = Long.valueOf(hideCfgMap.get("advert_config_last_update_time"));
                    long age = System.currentTimeMillis() - startTime;
                    // Four hours is 14,400,000 ms, so a map stamped 10,000,000 ms ago is still
                    // served from the cache.
                    if (age < 4 * 60 * 60 * 1000)
                    {
                        return isInHideList(hideCfgMap.get(slotId.name()), versionCode);
                    }
                }
            } catch (Exception e)
            {

            }
        }
        // This point is reached when the cache is stale, has no timestamp or is absent. A
        // malformed online value is not caught here and fails the task.
        String hideCfgJson = MobclickAgent.getConfigParams(getContext(), "advert_slot_hide_cfg");
        Map<String, String> onlineCfgMap = null;
        if (hideCfgJson != null && hideCfgJson.trim().length() > 0)
        {
            Type type = new TypeToken<Map<String, String>>()
            {
            }.getType();
            onlineCfgMap = GsonUtil.getGson().fromJson(hideCfgJson, type);

        }

        //在线配置为空时沿用缓存的配置
        if (onlineCfgMap != null && onlineCfgMap.size() > 0)
        {
            // The stamp is added into the map itself, so it is saved along with the slot entries
            // and read back by the freshness check above.
            onlineCfgMap.put("advert_config_last_update_time", String.valueOf(System.currentTimeMillis()));
            try
            {
                FileUtil.saveTextToFilePath(cacheFilePath, GsonUtil.getGson().toJson(onlineCfgMap));
            } catch (Exception e)
            {

            }
            // When the online value was empty, hideCfgMap keeps the cached map even if that map is
            // stale.
            hideCfgMap = onlineCfgMap;
        }

        if (hideCfgMap == null || hideCfgMap.size() == 0)
        {
            // With no config from either source, the slot is hidden.
            return true;
        } else
        {
            return isInHideList(hideCfgMap.get(slotId.name()), versionCode);
        }
    }

    /**
     * A missing or blank entry returns true. Otherwise it returns true only when versionCode
     * exactly matches one comma-separated item. For example, "105,106" with versionCode "106"
     * gives true. Items are not trimmed, so " 106" would not match.
     */
    private boolean isInHideList(String config, String versionCode)
    {
        if (config == null || config.trim().length() == 0)
        {
            return true;
        } else
        {
            String[] configs = config.split(",");
            if (configs == null || configs.length == 0)
            {
                return true;
            } else
            {
                // The map is used as a set of codes, so duplicate items in the list collapse into
                // one key.
                HashMap<String, Object> hiddenCodes = new HashMap<String, Object>();
                for (String item : configs)
                {
                    hiddenCodes.put(item, null);
                }
                return hiddenCodes.containsKey(versionCode);
            }
        }
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }
}
