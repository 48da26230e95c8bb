/*
 * Produces a string-to-string map of book-preference options. It tries three sources in turn: a
 * cache file whose freshness is judged by its modification time, the Umeng online parameter
 * "user_hobby_book_list_config", and a hard-coded JSON default. Saving a non-empty online map
 * rewrites the file, which restarts its four-hour window. No path through the method returns null.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取书籍偏好选项的配置
 * <p/>
 * 该类是从友盟获取配置，请注意，即便是从在线获取也有缓存机制，最长缓存时间为4小时
 * 该类会返回缓存配置（未过期时）,友盟线上配置,默认配置（友盟配置为空时启用）
 */
public class UmengHobbyConfigLoadTask extends BaseRoboAsyncTask<Map<String, String>>
{
    public UmengHobbyConfigLoadTask(Context context)
    {
        super(context);
    }

    @Override
    public Map<String, String> call() throws Exception
    {
        return loadHobbyConfig();
    }

    public Map<String, String> loadHobbyConfig() throws Exception
    {
        //先从文件中获取配置
        String filePath = PathUtil.confDir + "hobby_list.data";
        File file = new File(filePath);
        Map<String, String> retMap = null;

        // A read or parse failure here is ignored and leaves retMap null, so the cache counts as
        // absent.
        if (file.exists() && file.length() > 0)
        {
            try
            {
                String str = FileUtil.getTextByFilePath(filePath);
                Type type = new TypeToken<Map<String, String>>()
                {
                }.getType();
                retMap = GsonUtil.getGson().fromJson(str, type);
            } catch (Exception ex)
            {
                //ignore for now
            }
        }

        // Freshness uses the file's modification time, not a stored stamp. A map written 3 hours
        // ago (10,800,000 ms) is returned as it is, while one written 5 hours ago is not.
        long now = System.currentTimeMillis();
        //如果文件上次修改时间在4小时之内表示没过期
        if (retMap != null && retMap.size() > 0 && now - file.lastModified() < 4 * 60 * 60 * 1000)
        {
            return retMap;
        }

        String onlineConfig = null;

        try
        {
            // A lookup failure is ignored and handled the same as an empty value.
            onlineConfig = MobclickAgent.getConfigParams(getContext(), "user_hobby_book_list_config");

        } catch (Exception ex)
        {
            //ignore for now
        }

        // An empty online value goes straight to the defaults and discards any stale cached map
        // read above.
        if (onlineConfig == null || onlineConfig.trim().length() == 0)
        {
            retMap = defaultHobbyConfig();
            return retMap;
        } else
        {
            try
            {
                // If parsing throws, retMap still holds whatever the cache file produced, and the
                // check below returns that map when it is non-empty. An online map that parses
                // empty is not saved.
                Type type = new TypeToken<Map<String, String>>()
                {
                }.getType();
                retMap = GsonUtil.getGson().fromJson(onlineConfig, type);

                //只有列表有值的时候才去做保存
                if (retMap != null && retMap.size() > 0)
                {
                    //将最后一次有效的结果做个文件缓存
                    FileUtil.saveTextToFilePath(filePath, GsonUtil.getGson().toJson(retMap));
                }
            } catch (Exception ex)
            {
                //ignore for now
            }
        }

        // This covers an online map that parsed empty, or a failed parse when there was no usable
        // cached map.
        if (retMap == null || retMap.size() == 0)
        {
            retMap = defaultHobbyConfig();
        }

        return retMap;
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    /**
     * 书籍偏好的默认配置
     */
    private static HashMap<String, String> defaultHobbyConfig()
    {
        //没有可用配置时，给一组默认的配置
        HashMap<String, String> map = null;
        try
        {
            // The fixed JSON literal is parsed on every call, so each call gets a new map.
            map = GsonUtil.getGson()
                    .fromJson("{\"3\":\"262aa2bff779419bbc2a8529d9c44c1e:::8d0ced252454433f924d3308e5f2fad0:::4e64f8ae26104766a584402db8b16bf8:::4d2dfa9558864baa8b86a92443cc0530:::05dcea21c70e44229bcb14dbf88a3cec:::07f702baf6cb4093a8ae4ac7d95e92af:::b533e28839664c56a2117b7abf0eebfc\",\"2\":\"cb10764558cb4684b07e35ba37a676d0:::cc59c4064a774155acd259f09fee350a:::6caa2cbe9fb446b6911b78bd8c6840f6:::6e1b330b9771424e848d6de8a8104f98:::ad009f002be447b3a8e7f65112b45141:::e8e7342eaf0c4fe698d31203bc5425f7:::fd498597ea3d41a68da8c387d9c5cc33:::051d6b389c304675a0599eb16a25f18f:::395bd140c8f247a9a03cf943ac0c8568\",\"1\":\"07f702baf6cb4093a8ae4ac7d95e92af:::10a6ba4615a04deaa9b6b27f743422a4:::75d6f6f2ffca4423919dc8974408701b:::ccd5d58b21cf40899683e983b345608e:::e296c8462e0e47c5bfca9a8ef6284eef:::6b3ea00c9abb4186b36de076053b7054:::71e88fe0ed7849b3ac2ac9d0384a3a9b:::9409afc69a19470bb9ac03ca8a6dff5f:::8b5545b9ab83460da21aa4c69f6d4b2c\",\"22\":\"0d9a736a7dff46ad83dfe94e8e02e439:::acf2fd46a3354bbaba0de745e83f2dec:::401a689833b343d19a4a25fffd366894\"}",
                            new TypeToken<HashMap<String, String>>()
                            {
                            }.getType());

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // If the literal fails to parse, an empty map is returned instead of null.
        if (map == null)
        {
            map = new HashMap<String, String>();
        }

        return map;
    }
}
