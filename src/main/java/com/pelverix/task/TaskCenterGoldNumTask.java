/*
 * Reads a JSON object of reward numbers from the Umeng online parameter "taskcenter_goldnum" and
 * returns it as a name-to-integer map. A built-in set is used instead when the parameter is empty
 * or cannot be parsed.
 */
package com.pelverix.task;

import android.content.Context;
import android.text.TextUtils;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseRoboAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TaskCenterGoldNumTask extends BaseRoboAsyncTask<Object>
{
    /**
     * The context is kept because the online parameter lookup needs it.
     */
    private Context context;

    public TaskCenterGoldNumTask(Context context)
    {
        super(context);
        this.context = context;
    }

    protected Map<String, Integer> loadGoldNumConfig() throws Exception
    {
        String goldConfigStr = MobclickAgent.getConfigParams(context, "taskcenter_goldnum");
        Map<String, Integer> goldNums;

        if (!TextUtils.isEmpty(goldConfigStr))
        {
            try
            {
                Type type = new TypeToken<HashMap<String, Integer>>()
                {
                }.getType();
                goldNums = GsonUtil.getGson().fromJson(goldConfigStr, type);
            }
            catch (Exception e)
            {
                // Malformed JSON, such as a non-integer value, falls back to the defaults instead
                // of failing the task.
                goldNums = defaultGoldNums();
            }
        }
        else
        {
            goldNums = defaultGoldNums();
        }

        return goldNums;
    }

    @Override
    public Object call() throws Exception
    {
        return loadGoldNumConfig();
    }

    /**
     * A new map is built on each call, so a caller can change it without affecting others: sign_in
     * 10, share 5, bind_cel 100.
     */
    public static Map<String, Integer> defaultGoldNums()
    {
        HashMap<String, Integer> goldNums = new HashMap<String, Integer>();
        goldNums.put("sign_in", 10);
        goldNums.put("share", 5);
        goldNums.put("bind_cel", 100);
        return goldNums;

    }
}
