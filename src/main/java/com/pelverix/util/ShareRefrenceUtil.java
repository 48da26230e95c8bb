/*
 * Stores the user, settings and one-off flags in the app's default SharedPreferences. Objects are
 * written as Gson JSON under fixed keys and read back as new instances. Flags and strings are
 * stored directly, each with its own default. Every write goes through apply(), which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.pelverix.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;

/**
 * 保存在 SharedPreferences 里的用户、设置与各种标记
 */
public class ShareRefrenceUtil {

    /**
     * Looked up on each call from the application context, so it works from anywhere once that
     * context is available.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(SupperApplication.getAppContext());
    }

    private static <T> T getObject(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        // A missing key gives null; each read parses a fresh object, so changes made to it are
        // lost unless it is saved again.
        return json == null ? null : GsonUtil.getGson().fromJson(json, type);
    }

    private static void putObject(String key, Object value) {
        // A null value is written as a null string, which SharedPreferences treats as removing the
        // key, so the next getObject returns null.
        prefs().edit().putString(key, value == null ? null : GsonUtil.getGson().toJson(value)).apply();
    }

    private static String getString(String key) {
        return prefs().getString(key, null);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** The logged-in user, null when logged out. */
    public static User getUser() {
        return getObject("user", User.class);
    }

    /**
     * Reads the same stored user as getUser.
     */
    public static User getLoginUser() {
        return getUser();
    }

    /** Stores the logged-in user; null logs out. */
    public static void saveUser(User user) {
        putObject("user", user);
    }

    public static VipInfo getVipInfo() {
        return getObject("vip_info", VipInfo.class);
    }

    public static void saveVipInfo(VipInfo vipInfo) {
        putObject("vip_info", vipInfo);
    }

    public static ShareInfo getShareInfo() {
        return getObject("share_info", ShareInfo.class);
    }

    public static void saveShareInfo(ShareInfo shareInfo) {
        putObject("share_info", shareInfo);
    }

    /**
     * With no saved share info, a fresh one is created, marked and saved, so the call works even
     * before any share info exists.
     */
    public static void setShareTaskFinished() {
        ShareInfo shareInfo = getShareInfo();
        if (shareInfo == null) {
            shareInfo = new ShareInfo();
        }
        shareInfo.setFinishedByTask();
        saveShareInfo(shareInfo);
    }

    public static void saveServerConfig(ServerConfigModel config) {
        putObject("server_config", config);
    }

    public static void setSwitchState(Boolean state) {
        // The Boolean is unboxed for putBoolean, so it must not be null.
        putBoolean("switch_state", state);
    }

    public static boolean isSmsSdkEnabled() {
        return prefs().getBoolean("sms_sdk_enabled", false);
    }

    public static boolean isPushEnabled() {
        // Defaults differ: push is on until turned off, while the SMS SDK flag is off until set.
        return prefs().getBoolean("push_enabled", true);
    }

    public static boolean isBindTelGoldReceived(String userId) {
        // One flag per user id, for example "bind_tel_gold_42"; a user with no stored flag reads
        // false.
        return prefs().getBoolean("bind_tel_gold_" + userId, false);
    }

    public static void setBindTelGoldReceived(String userId, boolean received) {
        putBoolean("bind_tel_gold_" + userId, received);
    }

    public static boolean isCoinActHandled(String preferenceKey) {
        // The caller supplies the whole key, so each activity needs its own distinct key.
        return prefs().getBoolean(preferenceKey, false);
    }

    public static void saveCoinActHandled(String preferenceKey) {
        putBoolean(preferenceKey, true);
    }

    /** Marks today ("yyyyMMdd") as the day the tab's red point was seen. */
    public static void saveRedPointDate(String tabId) {
        // Only the day is kept, so comparing it with today's "yyyyMMdd" tells whether the point
        // was already seen today; the getter returns null when nothing was saved.
        putString("red_point_" + tabId, DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd"));
    }

    public static String getRedPointDate(String tabId) {
        return getString("red_point_" + tabId);
    }

    public static boolean isShowVipTip() {
        // The VIP tip, disclaimer and search tip default to true, so they show until marked or set
        // false.
        return prefs().getBoolean("show_vip_tip", true);
    }

    public static void markVipTipShown() {
        putBoolean("show_vip_tip", false);
    }

    public static boolean isShowDisclaimer() {
        return prefs().getBoolean("show_disclaimer", true);
    }

    public static void setShowDisclaimer(boolean show) {
        putBoolean("show_disclaimer", show);
    }

    public static boolean isShowIntentSearchTip() {
        return prefs().getBoolean("show_intent_search_tip", true);
    }

    public static void setShowIntentSearchTip(boolean show) {
        putBoolean("show_intent_search_tip", show);
    }

    /** Reading preference: 0 unset, 1, 2, 3. */
    public static int getSexType() {
        // 0 also comes back when nothing has been saved.
        return prefs().getInt("sex_type", 0);
    }

    public static int getHobbyId() {
        return prefs().getInt("hobby_id", 0);
    }

    public static int getHobbyTagId() {
        return prefs().getInt("hobby_tag_id", 0);
    }

    public static String getLastReadBookId() {
        return getString("last_read_book_id");
    }

    public static void setLastReadBookId(String bookId) {
        putString("last_read_book_id", bookId);
    }

    public static String getCustomBgPath() {
        return getString("custom_bg_path");
    }

    /** 0 when no custom text colour is set. */
    public static int getCustomTextColor() {
        return prefs().getInt("custom_text_color", 0);
    }

    public static String getDeviceId() {
        return getString("device_id");
    }

    public static void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    public static String getDeviceUuid() {
        return getString("device_uuid");
    }

    public static void setDeviceUuid(String deviceUuid) {
        putString("device_uuid", deviceUuid);
    }

    /** The storage root chosen for the app's files. */
    public static String getSavedBasePath() {
        return getString("base_path");
    }

    /**
     * Same key as getSavedBasePath; null until saveBasePath runs.
     */
    public static String getAppRootDir() {
        return getSavedBasePath();
    }

    public static void saveBasePath(String basePath) {
        putString("base_path", basePath);
    }
}
