/*
 * Supplies the pick-up-gold configuration, using a file cache that stays valid for 24 hours. The
 * cache stores the info wrapped as {"returnJSON": ...} so it parses back as
 * Result<PickUpGoldInfo>. Freshness is judged by the stored updateTime, not by the file's
 * modification time. A stale or missing cache triggers a UserService fetch, and a fetched value is
 * stamped and saved. If the fetch fails, the stale cache is used, and if there is none, built-in
 * defaults.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;
import com.pelverix.model.Result;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PickUpGoldInfo;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LoadPickUpGoldConfigTask extends BaseRoboAsyncTask
{
    @Inject
    UserService userService;

    public LoadPickUpGoldConfigTask(Context context)
    {
        super(context);
    }

    /**
     * Instance field, so the path is computed when the task is constructed.
     */
    final String configPath = PathUtil.getConfDir()
            + "pick_up_gold_config.data";

    @Override
    public Object call() throws Exception
    {
        return loadPickUpGoldInfo();
    }

    protected PickUpGoldInfo loadPickUpGoldInfo() throws Exception
    {
        PickUpGoldInfo result = null;
        PickUpGoldInfo cached = null;
        String json = FileUtil.getTextByFilePath(configPath);
        Result<PickUpGoldInfo> localResult = null;
        if (StringUtil.isNotEmpty(json))
        {
            Type type = new TypeToken<Result<PickUpGoldInfo>>()
            {
            }.getType();
            // A corrupt cache is ignored and treated the same as having no cache.
            try
            {
                localResult = GsonUtil.getGson().fromJson(json,
                        type);
            }
            catch (Exception ex)
            {

            }
        }
        if (localResult != null
                && localResult.getReturnJSON() != null)
        {
            cached = localResult.getReturnJSON();
            long now = System.currentTimeMillis();
            long updateTime = cached.getUpdateTime();
            // 24 * 3600000L ms is 24 hours. For example, info saved ten hours ago is returned
            // without a network call.
            if (now - updateTime < 24 * 3600000L)
            {
                return cached;
            }
        }
        try
        {
            // Network errors are swallowed so the fallback chain below applies.
            result = userService.getPickUpGoldInfo();
        }
        catch (Exception e)
        {

        }
        if (result == null)
        {
            // The fallback order is the stale cached value first, then the built-in defaults.
            if (cached != null)
                result = cached;
            else
                result = createDefaultPickUpGoldInfo();
        }
        else
        {
            saveConfig(result);
        }
        return result;
    }

    private PickUpGoldInfo createDefaultPickUpGoldInfo()
    {
        // Built-in values used only when neither the network nor the cache gives anything. They
        // are not saved, so the next run tries the network again.
        Map<String, Integer> gold = new HashMap<String, Integer>();
        gold.put("1", 50);
        gold.put("2", 40);
        gold.put("5", 10);
        return new PickUpGoldInfo(gold, 2000, 5, System.currentTimeMillis());
    }

    private void saveConfig(PickUpGoldInfo pickUpGoldInfo)
    {
        // Stamping the time here starts the 24-hour freshness window. It is saved wrapped as a
        // result, the form loadPickUpGoldInfo reads back.
        pickUpGoldInfo.setUpdateTime(System.currentTimeMillis());
        Gson gson = GsonUtil.getGson();
        String json = gson.toJson(Collections.singletonMap("returnJSON", pickUpGoldInfo));
        try
        {
            FileUtil.saveTextToFilePath(configPath, json);
        }
        catch (Exception e)
        {

        }
    }
}
