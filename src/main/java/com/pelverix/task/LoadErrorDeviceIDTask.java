/*
 * Maintains a static set of device ids marked as erroneous, which the static isErrorDeviceId check
 * consults. Running the task refreshes the set from a conf file if the file is younger than four
 * hours. Otherwise it uses the MobclickAgent online parameter "cfg_by_err_device_ids", and a
 * non-empty parameter is written back to the file. Until a run has filled the set, the check uses
 * a built-in default list. When a flagged id also appears in DeviceUtils' mapping table, the check
 * reports it as an analytics event.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.util.PathUtil;
import com.pelverix.util.old.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载错误的设备ID
 */
public class LoadErrorDeviceIDTask extends BaseRoboAsyncTask
{
    /**
     * Static so that isErrorDeviceId sees what the most recent run loaded. Values are always "1",
     * so only the keys matter. The field is null until loadErrorDeviceIds first runs.
     */
    private static HashMap<String, String> errorDeviceIdCache = null;

    public LoadErrorDeviceIDTask(Context context)
    {
        super(context);
    }

    @Override
    public Object call() throws Exception
    {
        return loadErrorDeviceIds();
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    public Map<String, String> loadErrorDeviceIds() throws Exception
    {
        // The set is emptied at the start of every run. A run that loads nothing therefore leaves
        // it empty, and isErrorDeviceId falls back to the defaults.
        if (errorDeviceIdCache == null)
            errorDeviceIdCache = new HashMap<String, String>();
        else
            errorDeviceIdCache.clear();
        Type type = new TypeToken<List<String>>()
        {
        }.getType();
        String currentConfPath = PathUtil.getConfDir() + "err_device_ids.cfg";
        File conf = new File(currentConfPath);
        if (conf.exists() && conf.length() > 0)
        {
            try
            {
                List<String> deviceIds = null;
                String json = IOUtil.getFileForText(conf.getAbsolutePath());
                if (StringUtil.isNotEmpty(json))
                    deviceIds = GsonUtil.getGson().fromJson(json, type);
                if (deviceIds != null && deviceIds.size() > 0)
                {
                    for (String item : deviceIds)
                        errorDeviceIdCache.put(item, "1");
                }
            }
            catch (Exception e)
            {
            }
            // Parse errors above are ignored. The file data counts only if it gave at least one id
            // and the file is younger than four hours (4 * 3600000 ms). Otherwise the online
            // parameter is tried.
            long now = System.currentTimeMillis();
            long lastModified = conf.lastModified();
            if (errorDeviceIdCache != null
                    && errorDeviceIdCache.size() > 0
                    && now - lastModified < 4 * 3600000)
                return errorDeviceIdCache;
        }
        String deviceIdsJson = MobclickAgent.getConfigParams(getContext(), "cfg_by_err_device_ids");
        if (StringUtil.isNotEmpty(deviceIdsJson))
        {
            try
            {
                List<String> deviceIdList = GsonUtil
                        .getGson()
                        .fromJson(deviceIdsJson, type);
                if (deviceIdList != null && deviceIdList.size() > 0)
                {
                    // Clearing here makes a non-empty online list replace the ids loaded from the
                    // file rather than merge with them.
                    errorDeviceIdCache.clear();
                    for (String item : deviceIdList)
                        errorDeviceIdCache.put(item, "1");
                }
                // The raw parameter JSON is saved, and only when it parsed to a non-empty list.
                // The write resets the file's modification time and restarts the four-hour window.
                if (deviceIdList != null && deviceIdList.size() > 0)
                {
                    try
                    {
                        IOUtil.saveFileForText(currentConfPath, deviceIdsJson);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
            catch (Exception ex)
            {
            }
        }
        // May still hold stale ids from the file when the online value was empty or unparseable.
        // May also be empty.
        return errorDeviceIdCache;
    }

    /**
     * 判断设备ID是否错误
     *
     * @param deviceId
     * @return
     */
    public static boolean isErrorDeviceId(String deviceId)
    {
        // A null or empty id is always treated as erroneous.
        if (StringUtil.isEmpty(deviceId))
            return true;
        boolean isError = true;
        // An empty set means no run has loaded anything yet, so the built-in defaults decide.
        if (errorDeviceIdCache == null
                || errorDeviceIdCache.size() == 0)
        {
            isError = getDefaultErrorDeviceIds().containsKey(deviceId);
        }
        else
        {
            isError = errorDeviceIdCache.containsKey(deviceId);
        }
        try
        {
            // The event is sent only for flagged ids present in the mapping table. Any failure
            // while reporting is swallowed so it cannot change the returned result.
            if (isError && getDeviceIdMappings().containsKey(deviceId))
            {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put(deviceId, getDeviceIdMappings()
                        .get(deviceId));
                MobclickAgent.onEventValue(
                        SupperApplication.getAppContext(),
                        "ERROR_DEVICE_ID_MAPS", item, 1);
            }
        }
        catch (Exception e)
        {

        }
        return isError;
    }

    /**
     * Built lazily from getDefaultDeviceIdList on first use and then reused.
     */
    private static HashMap<String, String> defaultErrorDeviceIds = null;

    private static HashMap<String, String> getDefaultErrorDeviceIds()
    {
        if (defaultErrorDeviceIds != null)
        {
            return defaultErrorDeviceIds;
        }
        defaultErrorDeviceIds = new HashMap<String, String>();
        List<String> defaultDeviceIds = getDefaultDeviceIdList();
        for (String deviceId : defaultDeviceIds)
        {
            defaultErrorDeviceIds.put(deviceId, "1");
        }
        return defaultErrorDeviceIds;
    }

    private static List<String> getDefaultDeviceIdList()
    {
        // Fixed fallback list. Each string becomes a key in defaultErrorDeviceIds.
        List<String> result = new ArrayList<String>();
        result.add("1d6fc10dde05a463b0f01ba6be8fa5b3");
        result.add("dd9278123e41509459ddd98773eb1a28");
        result.add("8a205378fb9eff352babc44c2418eccf");
        result.add("d07f3e3beda75311ecac420c8e7505af");
        result.add("d878a615b30df65c6e44516da8c28002");
        result.add("a5de63d913d80ecbac93975c471f8234");
        result.add("b8ded43c86cdcacbe3664d7a1cefa4cb");
        result.add("a84d55347c5402b9dda310743b562c0e");
        result.add("dd568edab0f5ed7a1a288715ca33621f");
        result.add("4222ad5a7a294f0bf7ae071051718533");
        result.add("2be717e384ab1be95effb18180e347f4");
        result.add("b9fa0d8848c04310f70f4d5c2a3d3bbd");
        result.add("b95e7066f5c44c78f71fcc257791fd04");
        result.add("a545c207d511d7652df5c663a3b56281");
        result.add("1d2f883fa246a1d6bc5c13275f2db85f");
        return result;
    }

    /**
     * Filled from DeviceUtils on first use and reused while non-null.
     */
    private static HashMap<String, String> deviceIdMappings = null;

    private static HashMap<String, String> getDeviceIdMappings()
    {
        if (deviceIdMappings != null)
        {
            return deviceIdMappings;
        }
        deviceIdMappings = DeviceUtils.getDeviceIdMappings();
        return deviceIdMappings;
    }
}
