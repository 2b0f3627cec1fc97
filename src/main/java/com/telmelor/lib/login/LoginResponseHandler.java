/*
 * Turns login server replies into stored session state. Each handler parses an envelope of code,
 * msg and result. On 200, all but the channel path persist the result object through
 * saveLoginData, and all of them copy the token, uid and contact fields into LoginConfig through
 * saveUserInfo. The variants differ in which callbacks they notify (GameCore.loginCallBack, a
 * caller callback, or none), which error codes they report, and whether they re-query purchases,
 * log the login date and show the server popup. getLoginData reads the saved data back from
 * AppPrefs, and below API 30 falls back on the file copy.
 */
package com.telmelor.lib.login;

import android.content.Context;
import android.os.Build;

import com.telmelor.lib.billing.GooglePayManager;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.ui.dialogs.RoleInfoDialog;
import com.telmelor.lib.utils.Base64Utils;
import com.telmelor.lib.utils.ConfigFileUtils;
import com.telmelor.lib.utils.LoginDateUtils;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.prefs.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：登录响应处理器。
 * 负责处理来自服务器的登录响应，并执行后续操作，如保存用户数据、更新游戏状态等。
 */
public class LoginResponseHandler {

    /**
     * 描述：核心的登录响应处理方法。
     * 解析服务器返回的JSON数据，保存用户信息，并根据返回的状态码更新全局状态和回调。
     *
     * @param activity 上下文，用于保存用户数据。
     * @param result 服务器返回的JSON数据。
     */
    public static void handleLoginResponse(Context activity, String result) {
        // 返回数据含token，不写入日志
        Logger.d("登录返回：" + (result == null ? "null" : result.length() + " chars"));
        // A null or empty reply reports -3 to the global login callback.
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getInt and getString throw when code or msg is missing, as getJSONObject does
                // for result; each of these ends in the -4 branch, even with code 200.
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("msg");

                // hasLogin is set before the callback fires, so code run inside onSuccess already
                // sees the user as logged in.
                if (code == 200) {
                    // --- 登录成功 ---

                    // 1. 更新全局登录状态
                    GameCore.hasLogin = true;

                    // 2. 解析并处理业务数据
                    JSONObject data = jsonObject.getJSONObject("result");
                    // 将完整用户数据保存到本地
                    saveLoginData(activity, data.toString());
                    // 解析并缓存用户核心信息（如uid, token）
                    saveUserInfo(data.toString());

                    // 3. 触发成功回调
                    GameCore.loginCallBack.onSuccess(data.toString());

                    // 4. 初始化其他相关功能
                    GooglePayManager.getInstance().queryPurchases();
                    // Purchases are queried and the login date logged only after the game callback
                    // has returned.
                    LoginDateUtils.logLoginDate();

                    // 5. 显示服务器返回的弹窗通知
                    showPopup(data.toString());

                }else{
                    // Non-200 codes pass the server code and msg straight to the game.
                    GameCore.loginCallBack.onFailure(code, msg);
                }
            } catch (JSONException e) {
                // Covers any missing key or malformed JSON in the block above.
                e.printStackTrace();
                // JSON 解析异常，返回内部错误
                GameCore.loginCallBack.onFailure(-4, "");
            }
        } else {
            // 服务器响应为空
            GameCore.loginCallBack.onFailure(-3, result);
        }
    }

    /**
     * 描述：解析并展示从服务器获取的弹窗信息。
     *
     * @param logindata 包含弹窗信息的JSON数据。
     * @throws RuntimeException 解析JSON异常时抛出。
     */
    private static void showPopup(String logindata) {
        // The text comes from JSONObject.toString, so parsing it again normally succeeds; any
        // JSONException is rethrown unchecked to the login handler.
        try {
            JSONObject jsonObj = new JSONObject(logindata);
            // The popup is shown only when "switch" is 1. The value under "gcode" is the code the
            // dialog shows.
            if(jsonObj.has("popup")){
                JSONObject popupObj = jsonObj.optJSONObject("popup");
                if (popupObj != null && !popupObj.equals("")) {
                    String popTip = popupObj.optString("tip");
                    String popUrl = popupObj.optString("url");
                    String code = popupObj.optString("gcode");
                    int popSwitch = popupObj.optInt("switch");
                    String gameIcon = popupObj.optString("gameicon");
                    String gameName = popupObj.optString("gamename");
                    int hasCloseBtn = popupObj.optInt("closebtn");

                    // Example: switch 0 or a missing switch shows nothing; only 1 opens the
                    // dialog, with closebtn passed through as an int.
                    if (popSwitch == 1) {
                        // Uses GameCore.mActivity rather than the Context given to the handler, so
                        // the dialog depends on that activity being set.
                        RoleInfoDialog noticeDialog = new RoleInfoDialog(GameCore.mActivity, popTip, popUrl, code, gameIcon, gameName, hasCloseBtn);
                        noticeDialog.show();
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null or empty result returns without calling any callback. On success, callback and
     * the game's logout callback, when set, are notified, but loginCallBack is not, and purchases
     * are not queried.
     */
    public static void handleThirdPartyLogin(Context activity,String result, CallBack callback) {
        if (result == null || result.equals("")) {
            return;
        }
        // 返回数据含token，不写入日志
        Logger.d("第三方登录返回：" + result.length() + " chars");

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");

            if (code == 200) {
                JSONObject data = jsonObject.getJSONObject("result");
                // 登录成功，保存登录信息
                saveLoginData(activity, data.toString());
                saveUserInfo(data.toString());

                GameCore.hasLogin = true;
                // 回调成功
                callback.onSuccess("");
                if (GameCore.logoutCallBack != null) {
                    GameCore.logoutCallBack.onSuccess("");
                }
            } else {
                String errMsg = msg;
                // For 412 and 203 the text shown comes from the "result" field instead of msg;
                // getString throws if result is absent, which ends in -100.
                if (code == 412 || code == 203) {
                    errMsg = jsonObject.getString("result");
                }
                callback.onFailure(code, errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // This path reports parse errors as -100, where the other handlers use -4 or -3.
            callback.onFailure(-100, "");
        }
    }

    /**
     * 描述：处理静默登录的响应。
     * 解析登录返回数据，如果成功，则更新用户信息和相关状态。
     * 此方法不涉及UI交互，也不触发上层回调。
     *
     * @param activity 上下文，用于存储数据。
     * @param result 服务器返回的JSON字符串。
     */
    public static void handleLoginSilently(Context activity, String result) {
        // Returns without any callback on empty input, matching the rest of this method.
        if (result == null || result.equals("")) {
            return;
        }
        // 返回数据含token，不写入日志
        Logger.d("登录返回：" + result.length() + " chars");
        try {
            JSONObject resultObject = new JSONObject(result);
            // Non-200 codes are ignored without reading msg, so a failed silent login leaves the
            // stored session unchanged.
            int code = resultObject.getInt("code");

            if (code == 200) {
                JSONObject data = resultObject.getJSONObject("result");
                // 保存登录数据
                saveLoginData(activity, data.toString());
                saveUserInfo(data.toString());
                // Re-queries purchases and logs the login date like a normal login, but shows no
                // popup and sets no hasLogin.
                GooglePayManager.getInstance().queryPurchases();
                LoginDateUtils.logLoginDate();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：登录成功后保存用户数据。
     * <p>
     * 1. 使用 {@link AppPrefs} 存储最新的登录信息。
     * 2. 对于低于 Android 11 (SDK 30) 的版本，另将数据Base64编码后写入文件。
     * </p>
     *
     * @param activity 当前的Context对象。
     * @param userData 用户登录数据的字符串（后端返回的JSON）。
     */
    public static void saveLoginData(Context activity, String userData) {
        // 首先，使用 AppPrefs 保存登录数据。
        AppPrefs.saveUserData(activity, userData);

        // From API 30 on, the data is kept only in AppPrefs. Below that, a Base64 file copy is
        // also written, and getLoginData falls back on it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // 将用户数据的字符串转换为字节，再进行Base64编码，然后写入到指定的用户配置文件中。
            ConfigFileUtils.writeFile(ConfigFileUtils.userConfigFile, Base64Utils.encode(userData.getBytes()));
        }
    }

    /**
     * 描述：处理从服务器返回的登录响应。
     *
     * @param activity          上下文Context。
     * @param result            服务器返回的登录结果JSON字符串。
     * @param callback          登录相关的回调。
     */
    public static void handleLoginWithCallback(Context activity, String result, CallBack callback) {
        // 返回数据含token，不写入日志
        Logger.d("登录返回：" + (result == null ? "null" : result.length() + " chars"));
        // A null or empty reply reports -3 to both callbacks.
        if (result != null && !result.equals("")) {
            try {
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                String msg = object.getString("msg");

                if (code == 200) {
                    GameCore.hasLogin = true;
                    JSONObject data = object.getJSONObject("result");

                    saveLoginData(activity, data.toString());
                    saveUserInfo(data.toString());
                    // The game callback fires first, then the popup is shown, and the caller's
                    // callback fires last with the same data.
                    GameCore.loginCallBack.onSuccess(data.toString());

                    GooglePayManager.getInstance().queryPurchases();
                    LoginDateUtils.logLoginDate();

                    // 显示服务器返回的弹窗通知
                    showPopup(data.toString());
                    callback.onSuccess(data.toString());
                } else {
                    GameCore.loginCallBack.onFailure(code, msg);
                    callback.onFailure(code, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                GameCore.loginCallBack.onFailure(-4, "");
                // A parse failure gives -4 to loginCallBack but -3 to callback.
                callback.onFailure(-3, result);
            }
        } else {
            GameCore.loginCallBack.onFailure(-3, result);
            callback.onFailure(-3, result);
        }
    }


    /**
     * 描述：处理从服务器返回的第三方渠道登录响应。
     *
     * @param activity          上下文Context。
     * @param result            服务器返回的第三方渠道登录结果JSON字符串。
     * @param callback          登录相关的回调。
     */
    public static void handleChannelLogin(Context activity, String result, CallBack callback) {
        // A null or empty reply returns without notifying either callback.
        if (result != null && !result.equals("")) {
            // 返回数据含token，不写入日志
            Logger.d("第三方渠道返回：" + result.length() + " chars");
            try {
                JSONObject resultObj = new JSONObject(result);
                int code = resultObj.getInt("code");
                String msg = resultObj.getString("msg");

                if (code == 200) {
                    JSONObject data = resultObj.getJSONObject("result");
                    // Only LoginConfig is updated here; nothing is written to AppPrefs or the
                    // file, so getLoginData still returns whatever was saved before.
                    saveUserInfo(data.toString());
                    GameCore.hasLogin = true;
                    GameCore.loginCallBack.onSuccess(data.toString());
                    callback.onSuccess("");
                } else {
                    // On failure only the global callback is told; callback.onFailure is never
                    // called by this method.
                    GameCore.loginCallBack.onFailure(code, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors report -3 here, together with the raw reply.
                GameCore.loginCallBack.onFailure(-3, result);
            }
        }
    }

    /**
     * Keys that are absent become "" through optString. Empty input clears only uid, token and
     * username, leaving gmail, facebook, email and mobile as they were.
     */
    public static void saveUserInfo(String data) {
        try {
            if (data != null && !data.equals("")) {
                JSONObject jsonObject = new JSONObject(data);

                LoginConfig.token = jsonObject.optString("token");
                LoginConfig.gmail = jsonObject.optString("gmail");
                LoginConfig.facebook = jsonObject.optString("facebook");
                LoginConfig.username = jsonObject.optString("username");
                LoginConfig.email = jsonObject.optString("email");
                LoginConfig.mobile = jsonObject.optString("mobile");
                // optLong also parses numeric strings. Example: "12345" gives uid "12345", while
                // "ab12" gives 0, so the fallback below keeps "ab12". A missing uid ends as "".
                long uid = jsonObject.optLong("uid");
                LoginConfig.uid = uid + "";
                // uid不是数字时按字符串读取
                if (uid == 0) {
                    LoginConfig.uid = jsonObject.optString("uid");
                }
            } else {
                LoginConfig.uid = "";
                LoginConfig.token = "";
                LoginConfig.username = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getLoginData(Context context) {
        // AppPrefs is the primary store; the file is read only when AppPrefs holds an empty
        // string.
        String loginData = AppPrefs.getUserData(context);
        if (loginData.equals("")) {
            // From API 30 on, no file copy is written, so an empty AppPrefs value returns "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                loginData = ConfigFileUtils.readFile(ConfigFileUtils.userConfigFile);
            }
            // Normalises a null readFile result to "", so callers always get a string.
            if (loginData == null) {
                loginData = "";
            }
        }
        return loginData;
    }
}
