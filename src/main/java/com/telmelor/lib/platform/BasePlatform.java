/*
 * Abstract base for channel implementations of ILogicApi, where most hooks are empty defaults and
 * the shared work is login forwarding and a two-step payment. A subclass passes a channel token to
 * loginToken, which sends it with device fields through AccountManager. The payment begins with
 * pay(context, payParams, callBack): it posts an encrypted order built from device fields, the
 * static LoginConfig uid and token, and the pay params, then hands an accepted reply to the
 * subclass's payResult. After the channel payment, the subclass can call the protected
 * pay(context, map) to report it, and a code 200 reply fires GameCore.payCallBack. Because the
 * order reads LoginConfig at call time, a login should have stored uid and token first.
 */
package com.telmelor.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.telmelor.lib.http.HttpClient;
import com.telmelor.lib.http.params.DeviceParams;
import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.bean.PayParams;
import com.telmelor.lib.bean.RoleParams;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.callback.IListener;
import com.telmelor.lib.callback.ILogicApi;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.config.UrlConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.utils.GameData;
import com.telmelor.lib.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 渠道接口基类
 */
public abstract class BasePlatform implements ILogicApi {
    //登录回调
    private CallBack loginCallBack;

    //登录
    @Override
    public void login(Context context, CallBack callBack) {
        // Only records the callback; performing the channel login is left to overriding
        // subclasses.
        loginCallBack = callBack;
    }

    //渠道登录
    protected void loginToken(Context context, String token, String pf, CallBack callBack) {
        // Device fields form the base map and the channel fields are put on top, so any same-named
        // key from DeviceParams is replaced; the token travels as "extension", pf as "type", and
        // username is sent empty.
        Map<String, String> params = DeviceParams.buildMap(context);
        params.put("type", pf);
        params.put("username", "");
        params.put("extension", token);
        AccountManager.getInstance().loginWithParams(context, params, false, callBack);
    }

    //渠道支付
    @Override
    public void pay(final Context context, final PayParams payParams, final CallBack callBack) {
        // Starts from device fields, then adds login state and order data; uid and token are read
        // from the static LoginConfig at the moment of the call.
        Map<String, String> params = DeviceParams.buildMap(context);
        params.put("uid", LoginConfig.uid);
        params.put("token", LoginConfig.token);
        params.put("pf", GameData.PF);
        // Concatenating with an empty string turns the amount into its string form, since the map
        // only holds strings.
        params.put("money", payParams.getMoney() + "");
        params.put("sid", payParams.getServerID());
        params.put("roleid", payParams.getRoleID());
        params.put("rolename", payParams.getRoleName());
        params.put("productid", payParams.getProductID());
        // Each optional field is added only when non-null, so the server receives no key at all
        // rather than a null value.
        if (payParams.getProductDesc() != null) {
            params.put("productdesc", payParams.getProductDesc());
        }

        if (payParams.getProductName() != null) {
            params.put("productname", payParams.getProductName());
        }

        if (payParams.getVip() != null) {
            params.put("vip", payParams.getVip());
        }

        if (payParams.getCountry() != null) {
            params.put("country", payParams.getCountry());
        }

        if (payParams.getCurrency() != null) {
            params.put("currency", payParams.getCurrency());
        }

        if (payParams.getExtension() != null) {
            params.put("extension", payParams.getExtension());
        }

        // An empty reply, a missing result object or a failed request ends the flow here without
        // ever reaching payResult or callBack.
        HttpClient.postEncrypted(UrlConfig.orders, params, true, new HttpClient.StringCallback() {
            @Override
            public void onFailure(String error, IOException e) {

            }

            @Override
            public void onSuccess(String response) throws Exception {
                if (response == null || response.equals("")) {
                    return;
                }

                Logger.d("下单返回：" + response);
                // 校验返回中包含 result 对象
                new JSONObject(response).getJSONObject("result");
                // Reached only when getJSONObject above did not throw; the subclass gets the whole
                // raw response string, not just the result object, and decides how to run the
                // channel payment.
                payResult(context, payParams, response, callBack);
            }
        });
    }

    //发送订单至服务器
    protected void pay(Context context, Map<String, String> params) {
        // Device fields are merged into the caller's own map, overwriting any caller entries with
        // the same keys, so the passed map is changed in place.
        params.putAll(DeviceParams.buildMap(context));
        HttpClient.patchEncrypted(UrlConfig.CHANNEL_PAY, params, true, new HttpClient.StringCallback() {
            @Override
            public void onFailure(String error, IOException e) {

            }

            @Override
            public void onSuccess(String response) throws Exception {

                if (response == null || response.equals("")) {
                    return;
                }
                Logger.d("渠道支付成功服务器：" + response);
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws when "code" is missing or not numeric, which leaves onSuccess by
                // its throws clause without notifying anyone.
                int code = jsonObject.getInt("code");
                // Only code 200 notifies the game, with an empty string; every other code ends
                // silently.
                if (code == 200) {
                    // 执行支付回调
                    if (GameCore.payCallBack != null) {
                        GameCore.payCallBack.onSuccess("");
                    }
                }
            }
        });
    }

    @Override
    public String getGameUrl() {
        // Null unless a subclass overrides it.
        return null;
    }

    /**
     * The methods from here down are empty defaults, so a channel subclass overrides only the
     * hooks its own SDK needs.
     */
    @Override
    public void reportData(Context context, RoleParams roleParams) {

    }

    @Override
    public void logout(Context context) {

    }

    //退出游戏
    @Override
    public void exitGame(Context context, CallBack exitcallback) {

    }

    //退出游戏
    @Override
    public void exitGame(Context context) {

    }

    @Override
    public void setLogoutCallback(CallBack logoutCallback) {

    }

    @Override
    public void loadPrivacyPolicy(Context context) {

    }

    @Override
    public void loadSetting(Context context, RoleParams roleParams) {

    }

    @Override
    public void showCS(RoleParams roleParams) {

    }

    //渠道支付
    public abstract void payResult(Context context, PayParams payParams, String result, CallBack callBack);

    //应用生命周期
    @Override
    public void onCreate(Context context, Bundle bundle) {

    }

    @Override
    public void facebookShareWithBitmap(Activity activity, CallBack callBack) {

    }

    @Override
    public void facebookShareWithBitmap(Activity activity) {

    }

    //应用生命周期
    @Override
    public void onStart(Context context) {

    }

    //应用生命周期
    @Override
    public void onRestart(Context context) {

    }

    //应用生命周期
    @Override
    public void onResume(Context context) {

    }

    //应用生命周期
    @Override
    public void onPause(Context context) {

    }

    //应用生命周期
    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void initOnApplication(Context context) {

    }

    @Override
    public void onNewIntent(Context context, Intent intent) {

    }

    @Override
    public void init(Activity activity, CallBack callBack) {

    }

    @Override
    public boolean onBackPressed(final Context context) {
        return false;
    }


    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {

    }

    @Override
    public void addCallback(IListener listener) {

    }

    @Override
    public void eventName(String eventName, double value) {

    }

    @Override
    public void eventName(String eventName, double price, String currency, boolean isRevenueEvent) {

    }

    @Override
    public void queryGoogleProduct(List<String> productIds) {

    }
}
