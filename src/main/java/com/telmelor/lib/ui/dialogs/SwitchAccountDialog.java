/*
 * Lets the user switch accounts through Facebook, Google, email or phone. Email and phone open
 * their bind dialogs with value 2 and close this one. Facebook and Google start an AccountManager
 * flow and keep this dialog open until loginCallback, which onReady creates, returns the provider
 * data. That callback sends a third-party login. On code 412 it offers to bind the provider to the
 * current uid, on 203 it saves the returned session and fires the logout callback, and on any
 * other failure it shows a toast. bindParams and progressDialog are shared by the outer and inner
 * callbacks.
 */
package com.telmelor.lib.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmelor.lib.login.LoginCallback;
import com.telmelor.lib.login.LoginResponseHandler;
import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.callback.DialogListener;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.http.params.DeviceParams;
import com.telmelor.lib.ui.weidgets.caneffect.CanWaterWaveLayout;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.ResUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchAccountDialog extends BaseDialog {
    private ImageView closeIcon;
    private LinearLayout googleLayout;
    private ImageView googleIcon;
    private LinearLayout fbLayout;
    private ImageView fbIcon;
    private LinearLayout emailLayout;
    private LinearLayout phoneLayout;
    private ImageView backIcon;
    /**
     * Ids resolved by name in initViews; onViewClick compares the clicked view's id against them.
     */
    private int closeIconId;
    private int googleIconId;
    private int googleLayoutId;
    private int fbLayoutId;
    private int fbIconId;
    private int emailLayoutId;
    private int phoneLayoutId;
    private int backIconId;

    /**
     * 渠道登录回调
     */
    private LoginCallback loginCallback;

    /**
     * Rebuilt from DeviceParams on each provider result and rebuilt again on code 412, so the bind
     * request carries uid instead of username and chkbind.
     */
    private Map<String, String> bindParams;

    /**
     * Shown when provider data arrives; both the success and failure paths of the server callback
     * cancel it.
     */
    private LoadingDialog progressDialog;

    public SwitchAccountDialog(Context context) {
        super(context);
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == fbLayoutId) {
            // Facebook and Google start a third-party flow and keep this dialog open; the result
            // comes back through loginCallback, which onReady creates.
            AccountManager.getInstance().setFacebookListener(context,loginCallback,1);
        } else if (id == googleLayoutId) {
            AccountManager.getInstance().setGoogleListener(context,loginCallback);
        } else if (id == backIconId) {
            // Back reopens the settings panel before closing, so the user returns to the previous
            // screen.
            new SettingDialog(context).show();
            cancel();
        } else if (id == emailLayoutId) {
            new EmailBindDialog(context, 2).show();
            cancel();
        } else if (id == phoneLayoutId) {
            new PhoneBindDialog(context, 2).show();
            cancel();
        }

        if (id == closeIconId) {
            cancel();
        }
    }

    @Override
    protected int getDialogHeight() {
        return 300;
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.layout(context, "xl_switch_account_activity");
    }

    @Override
    public void initViews() {
        backIconId = ResUtil.view(context, "iv_back");
        fbIconId = ResUtil.view(context, "iv_fb_login");
        googleIconId = ResUtil.view(context, "iv_google_login");
        googleLayoutId = ResUtil.view(context, "ll_google_login");
        fbLayoutId = ResUtil.view(context, "ll_fb_login");


        emailLayoutId = ResUtil.view(context, "ll_email");
        phoneLayoutId = ResUtil.view(context, "ll_phone");


        closeIconId = ResUtil.view(context, "iv_close");
        fbIcon = findView(fbIconId);
        googleIcon = findView(googleIconId);
        backIcon = findView(backIconId);
        googleLayout = findView(googleLayoutId);
        fbLayout = findView(fbLayoutId);
        emailLayout = findView(emailLayoutId);
        phoneLayout = findView(phoneLayoutId);



        closeIcon = findView(closeIconId);

        // The Facebook row is hidden when DetailInfo.FACEBOOK_BIND is 0. The Google row is always
        // visible but never gets the wave effect.
        if (DetailInfo.FACEBOOK_BIND == 0) {
            fbLayout.setVisibility(View.GONE);
        } else {
            CanWaterWaveLayout.Builder.on(fbLayout).create();
        }

        CanWaterWaveLayout.Builder.on(emailLayout).create();
        CanWaterWaveLayout.Builder.on(phoneLayout).create();
    }

    @Override
    public void setClickListeners() {
        setClick(backIcon);
        setClick(googleLayout);
        // The listener is still set when the Facebook row is hidden, but a GONE view receives no
        // touches.
        setClick(fbLayout);
        setClick(emailLayout);
        setClick(phoneLayout);
        setClick(closeIcon);
    }

    @Override
    public void onReady() {
        // Built here rather than in initViews, so the Facebook and Google rows pass this callback
        // to AccountManager only after onReady has run.
        loginCallback = new LoginCallback() {
            @Override
            public void onResult(final String type, final String jsonData) {
                Logger.d("第三方返回数据" + jsonData);
                progressDialog = LoadingDialog.show(context, "");
                bindParams = DeviceParams.buildMap(context);
                try {
                    // username comes from the provider JSON's email field when present and is
                    // empty otherwise; the raw JSON always goes along as extension. For example,
                    // {"id":"1"} gives an empty username.
                    String email = "";
                    JSONObject object = new JSONObject(jsonData);
                    if (object.has("email")) {
                        email = object.getString("email");
                    }
                    bindParams.put("type", type);
                    bindParams.put("username", email);
                    bindParams.put("chkbind", "1");
                    bindParams.put("extension", jsonData);

                    AccountManager.getInstance().thirdPartyLogin(context, bindParams, false, new CallBack() {
                        @Override
                        public void onSuccess(String result) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            // On success, the loading dialog and this dialog are closed here.
                            cancel();
                        }

                        @Override
                        public void onFailure(int code, final String msg) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            // 412 leads to a bind offer built on a fresh map with type, the
                            // current LoginConfig.uid and the raw JSON. Any type other than
                            // "facebook" is treated as Google.
                            if (code == 412) {
                                bindParams = DeviceParams.buildMap(context);
                                bindParams.put("type", type);
                                bindParams.put("uid", LoginConfig.uid);
                                bindParams.put("extension", jsonData);
                                if (type.equals("facebook")) {
                                    showFacebookBindDialog(bindParams);
                                } else {
                                    showGoogleBindDialog(bindParams);
                                }
                                cancel();
                            } else if (code == 203) {
                                if (LoginConfig.facebook.equals("")
                                        && LoginConfig.gmail.equals("")
                                        && LoginConfig.mobile.equals("")
                                        && LoginConfig.email.equals("")) {
                                    BindTipsDialog dialog = new BindTipsDialog(context);
                                    dialog.setListener(new DialogListener() {
                                        @Override
                                        public void onclick(View v) {
                                            GameCore.hasLogin = false;
                                            LoginResponseHandler.saveLoginData(context, msg);
                                            LoginResponseHandler.saveUserInfo(msg);
                                            if (GameCore.logoutCallBack != null) {
                                                GameCore.logoutCallBack.onSuccess("");
                                            }
                                            cancel();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    GameCore.hasLogin = false;

                                    LoginResponseHandler.saveLoginData(context, msg);
                                    LoginResponseHandler.saveUserInfo(msg);
                                    if (GameCore.logoutCallBack != null) {
                                        GameCore.logoutCallBack.onSuccess("");
                                    }
                                    cancel();
                                }
                            } else {
                                // Any other code only shows the server message, and this dialog
                                // stays open for another attempt.
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                            }
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Binding is allowed only when no Gmail is linked yet. The message uses cqhy_bindenable or
     * cqhy_bindunable with "Google" filled in, and it is set after show() has created the dialog.
     */
    private void showGoogleBindDialog(Map<String, String> params) {
        int resId;
        boolean canBind;
        if (LoginConfig.gmail.equals("")) {
            resId = ResUtil.string(context, "cqhy_bindenable");
            canBind = true;
        } else {
            resId = ResUtil.string(context, "cqhy_bindunable");
            canBind = false;
        }
        BindConfirmDialog dialog = new BindConfirmDialog(context, canBind, params);
        dialog.show();
        dialog.setMessage(context.getResources().getString(resId, "Google"));

    }

    /**
     * Same choice as the Google variant, keyed on LoginConfig.facebook and formatted with
     * "facebook".
     */
    private void showFacebookBindDialog(Map<String, String> params) {
        int resId;
        boolean canBind;
        if (LoginConfig.facebook.equals("")) {
            resId = ResUtil.string(context, "cqhy_bindenable");
            canBind = true;
        } else {
            resId = ResUtil.string(context, "cqhy_bindunable");
            canBind = false;
        }
        BindConfirmDialog dialog = new BindConfirmDialog(context, canBind, params);
        dialog.show();
        dialog.setMessage(context.getResources().getString(resId, "facebook"));
    }
}
