/*
 * Runs the SDK's account requests: guest auto-login and registration, login with caller-supplied
 * parameters, third-party login, vendor binding and Facebook login. Each method builds or takes a
 * parameter map and sends it through HttpClient to a UrlConfig endpoint. The response goes to a
 * LoginResponseHandler method or to the caller's CallBack, and transport failures go to that
 * CallBack or to GameCore.loginCallBack, except in autoLogin, which ignores them. autoLogin and
 * login restore saved login data first, then pick "login" or registration from LoginConfig's uid,
 * token and username. Facebook login needs startFacebookLogin before setFacebookListener, and the
 * activity's results must be routed through onActivityResult.
 */
package com.telmelor.lib.account.social;

import android.content.Context;
import android.content.Intent;

import com.telmelor.lib.GameSdk;
import com.telmelor.lib.login.LoginCallback;
import com.telmelor.lib.login.LoginResponseHandler;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.callback.IListener;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.config.UrlConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.http.HttpClient;
import com.telmelor.lib.http.params.DeviceParams;
import com.telmelor.lib.ui.dialogs.LoadingDialog;
import com.telmelor.lib.ui.dialogs.PhoneLoginDialog;
import com.telmelor.lib.utils.Common;
import com.telmelor.lib.utils.Logger;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号相关 管理类
 */
public class AccountManager {

    /**
     * Shared instance, created lazily on the first getInstance call.
     */
    private static AccountManager instance;

    /**
     * Set by startFacebookLogin; while it is null, setFacebookListener does nothing.
     */
    private FacebookLogin facebookLogin;

    /**
     * Locks on the class and checks again inside the lock, so two threads that both saw null in
     * getInstance still create only one instance.
     */
    private static AccountManager createInstance() {
        synchronized (AccountManager.class) {
            if (instance == null) {
                instance = new AccountManager();
            }
            return instance;
        }
    }

    /**
     * Returns the existing instance without locking and only takes the locked path while it is
     * still null.
     */
    public static AccountManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * 自动登录
     */
    public void autoLogin(final Context context) {
        // Saved login data is restored before LoginConfig's uid, token and username are read
        // below.
        LoginResponseHandler.saveUserInfo(LoginResponseHandler.getLoginData(context));
        Map<String, String> params = DeviceParams.buildMap(context);
        // All three must be non-empty to send a "login" request. Otherwise the map carries only
        // device parameters and no type. The token is checked but not sent.
        if (!LoginConfig.uid.equals("") && !LoginConfig.token.equals("") && !LoginConfig.username.equals("")) {
            params.put("type", "login");
            params.put("username", LoginConfig.username);
            params.put("uid", LoginConfig.uid);
        }
        // Always encrypted. The response is handled without UI, and a network failure is ignored.
        HttpClient.post(UrlConfig.login, params, true, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String result) throws Exception {
                LoginResponseHandler.handleLoginSilently(context, result);

            }

            @Override
            public void onFailure(String error, IOException e) {
            }
        });
    }

    /**
     * 第三方登录
     */
    public void thirdPartyLogin(final Context context, final Map<String, String> params, boolean encrypt, final CallBack callback) {
        // The response is parsed by handleThirdPartyLogin; a transport failure reaches the caller
        // as code -1 with the error text.
        HttpClient.post(UrlConfig.login, params, encrypt, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String result) throws Exception {
                Logger.d("第三方登录 " + result);
                LoginResponseHandler.handleThirdPartyLogin(context, result, callback);
            }

            @Override
            public void onFailure(final String error, IOException e) {
                callback.onFailure(-1, error);
            }
        });
    }

    /**
     * 第三方绑定
     */
    public void bindVendor(final Context context, final Map<String, String> params, boolean encrypt, final CallBack callback) {
        // Read before the request so every callback path can report which vendor was bound. If
        // "type" is absent, the equals call below throws inside the try block and the caller gets
        // -4.
        final String type = params.get("type");
        HttpClient.patch(UrlConfig.vendor, params, encrypt, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(final String result) {
                Logger.d("第三方绑定 " + result);
                // A null or empty body calls neither the callback nor the listener.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // "msg" is read before "code", so a reply without "msg" fails with -4 even
                        // when its code is 200.
                        String msg = jsonObject.getString("msg");
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            // Any type other than "facebook", "email" and "mobile" is recorded as a
                            // gmail binding; the email and phone dialogs record their own.
                            if (type.equals("facebook")) {
                                LoginConfig.facebook = "facebook";
                            } else if (!type.equals("email") && !type.equals("mobile")) {
                                LoginConfig.gmail = "gmail";
                            }

                            // The caller receives an empty string; only iListener receives the raw
                            // result, with status 0.
                            callback.onSuccess("");

                            IListener iListener = GameCore.iListener;
                            if (iListener != null) {
                                iListener.accountBind(0, result, type);
                            }
                        } else {
                            // The server's own code and message are passed through, while
                            // iListener sees -1.
                            callback.onFailure(code, msg);

                            IListener iListener = GameCore.iListener;
                            if (iListener != null) {
                                iListener.accountBind(-1, "", type);
                            }
                        }


                    } catch (Exception e) {
                        // Covers malformed JSON, missing fields and a missing type.
                        callback.onFailure(-4, "");

                        IListener iListener = GameCore.iListener;
                        if (iListener != null) {
                            iListener.accountBind(-1, "", type);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error, IOException e) {
                // Transport failures use -1 for both the caller and iListener.
                callback.onFailure(-1, error);

                IListener iListener = GameCore.iListener;
                if (iListener != null) {
                    iListener.accountBind(-1, "", type);
                }
            }
        });
    }


    /**
     * 登录
     */
    public void login(final Context context) {
        LoginResponseHandler.saveUserInfo(LoginResponseHandler.getLoginData(context));
        Map<String, String> params = DeviceParams.buildMap(context);
        // A complete saved session logs in silently over the encrypted login endpoint.
        if (!LoginConfig.uid.equals("") && !LoginConfig.token.equals("") && !LoginConfig.username.equals("")) {
            // 自动登录  静默
            params.put("type", "login");
            params.put("username", LoginConfig.username);
            params.put("uid", LoginConfig.uid);
            requestLogin(UrlConfig.login,context, params, true);
        } else {
            // With no saved session, a DetailInfo.FSTIBPOP of 0 creates a new guest account. Any
            // other value opens the phone login dialog and sends no request.
            if (DetailInfo.FSTIBPOP == 0) {

                //生成新用户 界面提示
                params.put("type", "reg");
                // Registration goes to the create endpoint unencrypted.
                requestLogin(UrlConfig.create,context, params, false);
            } else {
                // 手机登陆方式
                new PhoneLoginDialog(context).show();
            }
        }
    }




    /********************** facebook登录相关 **********************/

    public void startFacebookLogin(Context context) {
        // Each call replaces the previous FacebookLogin and registers a new result handler on
        // Common.callbackManager.
        facebookLogin = new FacebookLogin();
        facebookLogin.registerCallback(context);
    }

    /**
     * 注册按钮
     */
    public void register(Context context, final CallBack callback) {
        // Same "reg" request as the guest branch of login, but the raw response goes to the caller
        // instead of handleLoginResponse.
        Map<String, String> params = DeviceParams.buildMap(context);
        params.put("type", "reg");
        final LoadingDialog loading = new LoadingDialog(context);
        loading.show();
        HttpClient.post(UrlConfig.create, params, false, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String result) throws Exception {
                if (loading != null) {
                    // The success path posts the dismissal through GameCore.mHandler, while the
                    // failure path cancels directly.
                    GameCore.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading.cancel();
                        }
                    });
                }
                callback.onSuccess(result);

            }

            @Override
            public void onFailure(String error, IOException e) {
                if (loading != null) {
                    loading.cancel();
                }
                // Failures go to GameCore.loginCallBack, not to the callback parameter.
                GameCore.loginCallBack.onFailure(-1, error);
            }
        });
    }

    /**
     * 登录
     */
    public void loginWithParams(final Context context, final Map<String, String> params, boolean encrypt, final CallBack callback) {

        // Success is parsed by handleChannelLogin with the caller's callback, but failure is
        // reported to GameCore.loginCallBack.
        HttpClient.post(UrlConfig.login, params, encrypt, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String result) throws Exception {
                LoginResponseHandler.handleChannelLogin(context, result, callback);
            }

            @Override
            public void onFailure(String error, IOException e) {
                GameCore.loginCallBack.onFailure(-1, error);
            }
        });
    }


    /**
     * 直接请求接口   自动登录传入true，注册传入false
     */
    private void requestLogin(String url,final Context context, final Map<String, String> params, boolean encrypt) {
        // The loading dialog is shown before the request and cancelled on both success and
        // failure.
        final LoadingDialog loading = new LoadingDialog(context);
        loading.show();

        HttpClient.post(url, params, encrypt, new HttpClient.StringCallback() {

            @Override
            public void onSuccess(String result) throws Exception {

                if (loading != null) {
                    GameCore.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading.cancel();
                        }
                    });
                }
                // The response is processed before the analytics events are sent.
                LoginResponseHandler.handleLoginResponse(context, result);


                // Matches "reg" in any value, not just "type". The guest branch of login puts type
                // "reg" and fires the two sign-up events, while the "login" branch fires the two
                // login events unless username or uid happens to be "reg".
                if (params.containsValue("reg")) {
                    GameSdk.getInstance().eventName("sign_up_visitor_only-ad", 0.0);
                    GameSdk.getInstance().eventName("sign_up_visitor-ad", 0.0);
                } else {
                    GameSdk.getInstance().eventName("login_visitor_only-ad", 0.0);
                    GameSdk.getInstance().eventName("login_visitor-ad", 0.0);
                }
            }

            @Override
            public void onFailure(String error, IOException e) {

                if (loading != null) {
                    loading.cancel();
                }

                GameCore.loginCallBack.onFailure(-1, error);
            }
        });
    }



    /********************** google登录相关 **********************/

    public void setGoogleListener(Context context, LoginCallback loginCallback) {
    }



    /********************** 第三方登录、绑定相关 **********************/

    /**
     * 第三方登录
     */
    public void thirdPartyLoginWithParams(final Context context, final Map<String, String> params, boolean encrypt, final CallBack callback) {

        // Same request as thirdPartyLogin, but the response is handled by handleLoginWithCallback.
        HttpClient.post(UrlConfig.login, params, encrypt, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String result) throws Exception {
                Logger.d("第三方登录 " + result);
                LoginResponseHandler.handleLoginWithCallback(context, result, callback);
            }

            @Override
            public void onFailure(final String error, IOException e) {
                callback.onFailure(-1, error);
            }
        });
    }

    /**
     * 第三方绑定
     */
    public void vendorRequest(final Context context, final Map<String, String> params, boolean encrypt, final CallBack callback) {

        final String type = params.get("type");
        // Unlike bindVendor, the raw result is forwarded unchecked, and neither LoginConfig nor
        // iListener is updated.
        HttpClient.patch(UrlConfig.vendor, params, encrypt, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(final String result) {

                callback.onSuccess(result);

            }

            @Override
            public void onFailure(String error, IOException e) {

                callback.onFailure(-1, error);

            }
        });
    }

    /**
     * The mode is passed to FacebookLogin, where 2 reports success without fetching the profile.
     */
    public void setFacebookListener(Context context, final LoginCallback loginCallback, int mode) {

        if (facebookLogin != null) {
            facebookLogin.startLogin(context, loginCallback, mode);
        }

    }

    /**
     * Facebook login results arrive only if the activity forwards its results here. Nothing
     * happens while Common.callbackManager is null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Common.callbackManager != null) {
            Common.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
