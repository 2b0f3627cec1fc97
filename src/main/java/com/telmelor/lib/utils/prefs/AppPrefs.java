/*
 * Reads and writes the SDK's values in one private SharedPreferences file, with one key per value.
 * Writes use apply, so they reach disk in the background, while a read right afterwards already
 * sees the new value.
 */
package com.telmelor.lib.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmelor.lib.utils.GameData;

/**
 * SDK 的本地存储（SharedPreferences）。
 */
public class AppPrefs {

    private static final String NAME = "hk_sdk_prefs";
    private static final String USER_DATA = "user_data";
    private static final String SDK_URL = "sdk_url";
    private static final String ACTIVATED = "activated";
    private static final String RATED = "rated";
    private static final String REQUESTED_PERMISSION = "requested_permission";
    private static final String DENIED_PERMANENTLY = "denied_permanently";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // Each put opens its own editor, so two puts are two separate applies with no shared
        // transaction.
        prefs(context).edit().putString(key, value).apply();
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 登录返回的用户数据（JSON），退出登录时存 ""。
     */
    public static void saveUserData(Context context, String userData) {
        put(context, USER_DATA, userData);
    }

    public static String getUserData(Context context) {
        return prefs(context).getString(USER_DATA, "");
    }

    public static void saveSdkUrl(Context context, String url) {
        put(context, SDK_URL, url);
    }

    /**
     * 服务器下发过的 sdk 域名；没有保存过时用 hk_configs 里的 SDK_URL。
     */
    public static String getSdkUrl(Context context) {
        // The default is read from GameData.SDK_URL on every call, and any saved value, even an
        // empty one, is returned instead of it.
        return prefs(context).getString(SDK_URL, GameData.SDK_URL);
    }

    public static void setActivatedFlag(Context context, String flag) {
        put(context, ACTIVATED, flag);
    }

    public static String getActivatedFlag(Context context) {
        return prefs(context).getString(ACTIVATED, "");
    }

    public static void setRated(Context context, boolean rated) {
        put(context, RATED, rated);
    }

    /**
     * The two permission flags are separate keys, so setting one never changes the other.
     */
    public static void setRequestedPermission(Context context, boolean requested) {
        put(context, REQUESTED_PERMISSION, requested);
    }

    public static boolean hasRequestedPermission(Context context) {
        // Defaults to false, so a fresh install counts as never having asked.
        return prefs(context).getBoolean(REQUESTED_PERMISSION, false);
    }

    /**
     * 用户已选择不再询问，设置页提示已经显示过。
     */
    public static void setDeniedPermanently(Context context, boolean denied) {
        put(context, DENIED_PERMANENTLY, denied);
    }

    public static boolean hasDeniedPermanently(Context context) {
        // Defaults to false, so it reads true only after setDeniedPermanently(true).
        return prefs(context).getBoolean(DENIED_PERMANENTLY, false);
    }
}
