/*
 * Gathers the game, SDK, device and install identifiers sent with SDK requests, either as a JSON
 * string or as a string map ready for HttpClient's form encoders. Both builders read static values
 * from GameData, DetailInfo and DeviceUtil at call time, so values filled in later, such as the
 * Google advertising id from the background lookup, appear only if they were ready before the
 * call.
 */
package com.telmelor.lib.http.params;

import android.content.Context;
import android.os.Build;

import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.utils.Common;
import com.telmelor.lib.utils.GameData;
import com.telmelor.lib.utils.device.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceParams {

    /**
     * JSONObject.put with a null value removes the key, so fields like gaid or fcmtoken are absent
     * from the JSON when not yet set.
     */
    public static String buildJson(Context aty) {
        JSONObject params = new JSONObject();

        try {
            params.put("gameid", GameData.GAME_ID);
            params.put("sdkver", GameData.SDK_VERSION);
            params.put("devid", DeviceUtil.getDevid(aty));
            params.put("pkgbnd", Common.getInstance().getApplication().getPackageName());
            params.put("os", "0");//平台: 安卓
            params.put("adid", GameData.SDK_AD_ID);// 广告id
            params.put("gaid", DetailInfo.GOOGLE_ADS_ID);// 谷歌广告id
            // "lang" is put again below, and the later put replaces this one, so the JSON holds
            // DeviceUtil.getLanguage().
            params.put("lang", DeviceUtil.getlang(aty));
            params.put("osver", Build.VERSION.RELEASE);
            params.put("fcmtoken", DetailInfo.FCMTOKEN);
            params.put("exmodel", Build.BRAND + DeviceUtil.getModel());
            // Whole seconds since the epoch, truncated: 1234567890 ms becomes "1234567".
            params.put("creqtime", "" + (System.currentTimeMillis() / 1000));
            params.put("versioncode", "" + DeviceUtil.getVersionCode());
            params.put("dtorid", GameData.HKDTORID);
            params.put("lang", DeviceUtil.getLanguage());
            params.put("devid2", DeviceUtil.getOneDeviceId(aty));
        } catch (JSONException e) {
            // A JSONException stops filling at that key; the keys already put are still returned.
            e.printStackTrace();
        }
        return params.toString();
    }


    /**
     * A HashMap keeps null values, which HttpClient.buildQuery then sends as the text "null". Its
     * iteration order is unspecified, so the encoded pairs have no fixed order.
     */
    public static Map<String, String> buildMap(Context aty) {
        Map<String, String> params = new HashMap<>();

        params.put("gameid", GameData.GAME_ID);
        params.put("sdkver", GameData.SDK_VERSION);
        params.put("devid", DeviceUtil.getDevid(aty));
        params.put("pkgbnd", Common.getInstance().getApplication().getPackageName());
        params.put("adid", GameData.SDK_AD_ID);// 广告id
        params.put("os", "0");//平台: 安卓
        params.put("gaid", DetailInfo.GOOGLE_ADS_ID);// 谷歌广告id
        params.put("lang", DeviceUtil.getlang(aty));
        params.put("osver", Build.VERSION.RELEASE);
        params.put("fcmtoken", DetailInfo.FCMTOKEN);
        params.put("exmodel", Build.BRAND + DeviceUtil.getModel());
        params.put("creqtime", "" + (System.currentTimeMillis() / 1000));
        params.put("versioncode", "" + DeviceUtil.getVersionCode());
        params.put("dtorid", GameData.HKDTORID);
        // Replaces the "lang" value put above, so the map holds DeviceUtil.getLanguage().
        params.put("lang", DeviceUtil.getLanguage());
        params.put("devid2", DeviceUtil.getOneDeviceId(aty));
        return params;
    }
}
