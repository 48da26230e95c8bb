/*
 * Reads the coin_act JSON from Umeng online params and parses it into a CoinAct. It returns null
 * instead when ShareRefrenceUtil says the activity, keyed by its content, has already been
 * handled.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.CoinAct;
import com.pelverix.util.ShareRefrenceUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟在线配置中的送金币活动 (键 coin_act, JSON); 没有配置或已处理过 (按 getPreferenceKey()) 时为 null
 */
public class UmengCoinActConfigLoadTask extends BaseRoboAsyncTask<CoinAct> {

    /**
     * Null until call() sees non-empty JSON. For content whose hashCode is 42 it is "coin_act_42";
     * a negative hash keeps its minus sign.
     */
    private String preferenceKey;

    public UmengCoinActConfigLoadTask(Context context) {
        super(context);
    }

    /** 同一活动只处理一次: 键随活动内容而变 */
    public String getPreferenceKey() {
        return preferenceKey;
    }

    @Override
    public CoinAct call() throws Exception {
        String json = MobclickAgent.getConfigParams(context, "coin_act");
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        // Set before the handled check, so the caller can mark this activity as handled with the
        // same key.
        preferenceKey = "coin_act_" + json.hashCode();
        if (ShareRefrenceUtil.isCoinActHandled(preferenceKey)) {
            return null;
        }
        return GsonUtil.getGson().fromJson(json, CoinAct.class);
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
