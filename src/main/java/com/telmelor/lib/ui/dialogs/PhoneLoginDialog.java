/*
 * Runs a verification-code login by phone or email, plus register and Facebook buttons, on
 * BaseDialog's hooks. initViews resolves strings, drawables and views by name. setClickListeners
 * sends the six clickable views to onViewClick, and onReady fills the country list, which needs
 * the spinner from initViews. Send-code calls requestVerifyCode and, on a 200 reply, locks itself
 * for 60 seconds through startCountdown. Login sends the account and code through AccountManager.
 * Mode, country code, toast texts and the request map are fields shared across these steps, and a
 * successful login closes the dialog.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelor.lib.GameSdk;
import com.telmelor.lib.login.LoginCallback;
import com.telmelor.lib.login.LoginResponseHandler;
import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.config.UrlConfig;
import com.telmelor.lib.http.HttpClient;
import com.telmelor.lib.http.params.DeviceParams;
import com.telmelor.lib.utils.ConfigFileUtils;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login dialog with two modes sharing one pair of inputs: phone (loginMode 0, with a country code
 * from the spinner) and email (loginMode 1). The tab buttons switch the mode. A verification code
 * is sent to the account and then submitted through AccountManager.
 */
public class PhoneLoginDialog extends BaseDialog {
    /**
     * Seconds left in the send-code lockout. startCountdown counts it down to 0 and then puts it
     * back to 60.
     */
    private int countdownSeconds;
    private int loginButtonId;
    /**
     * requestVerifyCode and login read it to pick the email or mobile request shape. The tab
     * buttons and onReady set it.
     */
    private int loginMode;
    private EditText accountInput;
    private int accountInputId;
    /**
     * Toast text for send-code with an empty account. It follows the current tab.
     */
    String hintMessage;
    private int codeInputId;
    private String emailAccountHint;
    private String accountHint;
    private EditText codeInput;
    /**
     * JSON array of objects with "code" (dial code, maybe with "+"), "en" (country name) and an
     * optional "c_code" matched against the device locale's country.
     */
    private String countryJson;
    private int countrySpinnerId;
    /**
     * Toast text for login with the account or code empty. It follows the current tab.
     */
    private String errorMessage;
    /**
     * Dial code of the selected spinner row. It may still hold a "+", which requestVerifyCode and
     * login strip and store back.
     */
    private String countryCode;
    private Button phoneTab;
    private int phoneTabId;
    private Button emailTab;
    private int emailTabId;
    private TextView registerView;
    private int registerButtonId;
    private Button loginButton;
    private int sendCodeTextId;
    private String emailErrorText;
    private String phoneErrorText;
    private String verifyCodeText;
    private String emailLoginText;
    private String phoneLoginText;
    private int unselectedTabDrawable;
    private int selectedTabDrawable;
    private String phoneNumberHint;
    private int sendCodeDisabledBg;
    private int sendCodeEnabledBg;
    private Button facebookButton;
    private int facebookButtonId;
    /**
     * Spinner rows as "name (code)", with the same indexes as the spinner positions.
     */
    private List<String> countryItems;
    /**
     * Rebuilt from DeviceParams on each login or Facebook attempt, so no value carries over from
     * an earlier attempt.
     */
    private Map<String, String> requestParams;
    private int loginTextId;
    private TextView loginHintView;
    private String phoneNumberText;
    private Spinner countrySpinner;
    private TextView sendCodeView;

    public PhoneLoginDialog(Context context) {
        super(context);
        this.countdownSeconds = 60;
        this.loginMode = 0;
        this.hintMessage = "";
        this.errorMessage = "";
        setCancelable(false);
    }

    /**
     * Picks the default row. With no DetailInfo.COUNTRY_CODE it matches the device locale's
     * country against "c_code"; otherwise it matches the dial code without "+", so COUNTRY_CODE
     * "81" picks the "+81" row. With several matches the last one wins, and with none it is row 0.
     */
    private void loadCountryCodes() {
        int position = 0;
        try {
            this.countryItems = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(this.countryJson);
            String myLocale = DeviceUtil.getMyLocale(this.context).getCountry();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject sdkObject = jsonArray.getJSONObject(i);
                String code = sdkObject.getString("code");
                String country = sdkObject.getString("en");
                String countryCode = code.replace("+", "");
                if (DetailInfo.COUNTRY_CODE == null || DetailInfo.COUNTRY_CODE.equals("")) {
                    if (sdkObject.has("c_code") && sdkObject.optString("c_code").equals(myLocale)) {
                        // size() before the add is the index this row is about to get.
                        position = this.countryItems.size();
                    }
                } else if (countryCode.equals(DetailInfo.COUNTRY_CODE)) {
                    position = this.countryItems.size();
                }
                this.countryItems.add(country + " (" + code + ")");
            }
            this.countrySpinner.setAdapter(new ArrayAdapter(this.context, ResUtil.layout(this.context, "sdk_item_for_code_spinner"), this.countryItems));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Takes the text between the first "(" and ")" of row 0, e.g. "Japan (+81)" gives "+81".
        // The "+" stays here and is stripped when a request is built. An empty list gives "".
        this.countryCode = this.countryItems.isEmpty() ? "" : this.countryItems.get(0).split("\\(")[1].split("\\)")[0];
        this.countrySpinner.setSelection(position);
        // Keeps countryCode in step with each selection. Every row was built with " (code)", so
        // both splits find their delimiter.
        this.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                PhoneLoginDialog.this.countryCode = PhoneLoginDialog.this.countryItems.get(position).split("\\(")[1].split("\\)")[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Trims the account. An empty one shows hintMessage; otherwise a code is requested for the
     * current mode.
     */
    private void onSendCodeClicked() {
        String text = this.accountInput.getText().toString().trim();
        if (text == null || text.equals("")) {
            Toast.makeText(this.context, this.hintMessage, Toast.LENGTH_SHORT).show();
        } else {
            requestVerifyCode(this.loginMode, text);
        }
    }

    /**
     * Registers through AccountManager, then runs the shared login-response handling. On success
     * it logs sign-up events and closes this dialog. If the response has neither email nor mobile,
     * it also opens PhoneEmailBindDialog to bind a phone or email.
     */
    private void register() {
        AccountManager.getInstance().register(this.context, new CallBack() {

            @Override
            public void onFailure(int code, String msg) {
                // A failed registration shows the server message and keeps the dialog open.
                Toast.makeText(PhoneLoginDialog.this.context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String loginData) {
                LoginResponseHandler.handleLoginWithCallback(PhoneLoginDialog.this.context, loginData, new CallBack() {
                    @Override
                    public void onSuccess(String loginData) {
                        GameSdk.getInstance().eventName("sign_up_visitor_only-ad", 0);
                        GameSdk.getInstance().eventName("sign_up_visitor-ad", 0);
                        if (loginData != null && !loginData.equals("")) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(loginData);
                                String email = jsonObject.optString("email");
                                String mobile = jsonObject.optString("mobile");
                                if (email.equals("") && mobile.equals("")) {
                                    PhoneEmailBindDialog bindPromptDialog = new PhoneEmailBindDialog(PhoneLoginDialog.this.context);
                                    bindPromptDialog.show();
                                }
                                Logger.d("=========注册返回=====" + loginData);
                            } catch (JSONException e) {
                                // A reply that is not valid JSON is rethrown unchecked, and the
                                // cancel below is skipped.
                                throw new RuntimeException(e);
                            }
                        }
                        // Closes even right after the bind dialog was shown. That dialog was shown
                        // on its own and stays up.
                        PhoneLoginDialog.this.cancel();
                    }

                    // If the login handling fails, the dialog stays open with no message.
                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
            }
        });
    }

    /**
     * Each call schedules one tick 1000 ms later on a new Timer. The tick runs on the UI thread
     * and calls startCountdown again while seconds remain. Starting from 60, the button shows
     * "59s" after one second and "1s" after 59. At the 60th second it is enabled again, its label
     * and background come back, and the counter resets to 60.
     */
    private synchronized void startCountdown() {
        final Timer countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 每个 Timer 只跑这一次，结束它的线程
                countdownTimer.cancel();
                ((Activity) PhoneLoginDialog.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhoneLoginDialog.this.countdownSeconds--;
                        if (PhoneLoginDialog.this.countdownSeconds > 0) {
                            PhoneLoginDialog.this.sendCodeView.setText(PhoneLoginDialog.this.countdownSeconds + "s");
                            PhoneLoginDialog.this.startCountdown();
                            return;
                        }
                        PhoneLoginDialog.this.sendCodeView.setBackgroundResource(PhoneLoginDialog.this.sendCodeEnabledBg);
                        PhoneLoginDialog.this.sendCodeView.setEnabled(true);
                        PhoneLoginDialog.this.sendCodeView.setText(PhoneLoginDialog.this.verifyCodeText);
                        PhoneLoginDialog.this.countdownSeconds = 60;
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == this.registerButtonId) {
            register();
        }
        // Both fields must be non-empty after trimming; otherwise errorMessage for the current tab
        // is toasted.
        if (id == this.loginButtonId) {
            String phone = this.accountInput.getText().toString().trim();
            String code = this.codeInput.getText().toString().trim();
            if (phone == null || phone.equals("") || code == null || code.equals("")) {
                Toast.makeText(this.context, this.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                login(phone, code);
            }
        }
        if (id == this.sendCodeTextId) {
            onSendCodeClicked();
        }
        // Email mode hides the country spinner and clears both inputs, so a phone number typed
        // earlier is not sent as an email.
        if (id == this.emailTabId) {
            this.countrySpinner.setVisibility(View.GONE);
            this.loginHintView.setText(this.emailLoginText);
            this.accountInput.setHint(this.emailAccountHint);
            this.loginMode = 1;
            this.hintMessage = this.emailAccountHint;
            this.errorMessage = this.emailErrorText;
            this.accountInput.setText("");
            this.codeInput.setText("");
        }
        // Phone mode undoes the email tab's changes and shows the spinner again.
        if (id == this.phoneTabId) {
            this.countrySpinner.setVisibility(View.VISIBLE);
            this.loginHintView.setText(this.phoneLoginText);
            this.accountInput.setHint(this.phoneNumberText);
            this.hintMessage = this.phoneNumberText;
            this.errorMessage = this.phoneErrorText;
            this.loginMode = 0;
            this.accountInput.setText("");
            this.codeInput.setText("");
        }
        // Facebook login. The listener's payload is parsed as JSON. Its "email" value, or ""
        // if absent, becomes the username, and the raw string is sent as "extension".
        if (id == this.facebookButtonId) {
            AccountManager.getInstance().setFacebookListener(this.context, new LoginCallback() {
                @Override
                public void onResult(final String type, String payload) {
                    // A fresh device-parameter map is built per attempt. If the payload isn't valid
                    // JSON, the request goes out with only these device parameters.
                    PhoneLoginDialog.this.requestParams = DeviceParams.buildMap(PhoneLoginDialog.this.context);
                    try {
                        JSONObject object = new JSONObject(payload);
                        String email = "";
                        if (object.has("email")) {
                            email = object.getString("email");
                        }
                        PhoneLoginDialog.this.requestParams.put("type", type);
                        PhoneLoginDialog.this.requestParams.put("username", email);
                        PhoneLoginDialog.this.requestParams.put("extension", payload);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shown before the request and cancelled in both outcomes of the callback.
                    final LoadingDialog loadingDialog = LoadingDialog.show(PhoneLoginDialog.this.context, "");
                    AccountManager.getInstance().thirdPartyLoginWithParams(PhoneLoginDialog.this.context, PhoneLoginDialog.this.requestParams, false, new CallBack() {
                        @Override
                        public void onSuccess(String loginData) {
                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                            }
                            if (loginData != null && !loginData.equals("")) {
                                Logger.d("新登录界面返回：" + loginData);
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(loginData);
                                    // isnew 0 logs the login events and 1 logs the sign-up events.
                                    // Any other or missing value logs nothing.
                                    if (json.has("isnew")) {
                                        int isnew = json.optInt("isnew", -1);
                                        if (isnew == 0) {
                                            //老用户 登录
                                            GameSdk.getInstance().eventName("login_visitor_only-ad", 0);
                                            GameSdk.getInstance().eventName("login_visitor-ad", 0);
                                        } else if (isnew == 1) {
                                            //新用户注册
                                            GameSdk.getInstance().eventName("sign_up_visitor_only-ad", 0);
                                            GameSdk.getInstance().eventName("sign_up_visitor-ad", 0);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Logger.d("新登录界面返x回：" + loginData);
                            // Closes on any success reply, even an empty one or one that is not
                            // valid JSON.
                            PhoneLoginDialog.this.cancel();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                            }
                            // A failure leaves the dialog open so the user can try again.
                            Toast.makeText(PhoneLoginDialog.this.context, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, 1);
        }
    }

    private void requestVerifyCode(int type, String account) {
        // In phone mode, account "5551234" with countryCode "+81" sends username 5551234, type 2,
        // code 81 and drive mobile.
        Map<String, String> requestParams = DeviceParams.buildMap(this.context);
        requestParams.put("username", account);
        requestParams.put("type", "2");
        if (type == 1) {
            requestParams.put("drive", "email");
        } else {
            // The stripped value is stored back, so later calls see countryCode without "+".
            this.countryCode = this.countryCode.replace("+", "");
            requestParams.put("code", this.countryCode);
            requestParams.put("drive", "mobile");
        }
        HttpClient.getWithParams(UrlConfig.sendVerifyCode, requestParams, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                if (response != null && !response.equals("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when "code" is absent, and onSuccess passes that exception on
                    // to HttpClient.
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 200) {
                        // 倒计时进行中（按钮已禁用）时不再启动第二个
                        if (!PhoneLoginDialog.this.sendCodeView.isEnabled()) return;
                        PhoneLoginDialog.this.sendCodeView.setEnabled(false);
                        PhoneLoginDialog.this.sendCodeView.setBackgroundResource(PhoneLoginDialog.this.sendCodeDisabledBg);
                        PhoneLoginDialog.this.startCountdown();
                    } else if (msg != null) {
                        Toast.makeText(PhoneLoginDialog.this.context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A network failure shows nothing and leaves the send-code button enabled.
            @Override
            public void onFailure(String errorMessage, IOException e) {

            }
        });
    }

    /**
     * Sends username, verify, a type of email or mobile, and an extension JSON. Email mode sends
     * {"email": account}; phone mode with countryCode "+81" sends {"code": "81", "mobile":
     * account}.
     */
    private void login(String account, String code) {
        this.requestParams = DeviceParams.buildMap(this.context);
        this.requestParams.put("username", account);
        this.requestParams.put("verify", code);
        JSONObject object = new JSONObject();
        try {
            if (this.loginMode == 1) {
                this.requestParams.put("type", "email");
                object.put("email", account);
            } else {
                this.requestParams.put("type", "mobile");
                this.countryCode = this.countryCode.replace("+", "");
                object.put("code", this.countryCode.trim());
                object.put("mobile", account.trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestParams.put("extension", object.toString());
        // The loading dialog shows the account being signed in.
        final LoadingDialog loadingDialog = LoadingDialog.show(this.context, account);
        AccountManager.getInstance().thirdPartyLoginWithParams(this.context, this.requestParams, false, new CallBack() {
            @Override
            public void onSuccess(String loginData) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                if (loginData != null && !loginData.equals("")) {
                    Logger.d("新登录界面返回：" + loginData);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(loginData);
                        if (json.has("isnew")) {
                            int isnew = json.optInt("isnew", -1);
                            if (isnew == 0) {
                                //老用户 登录
                                GameSdk.getInstance().eventName("login_visitor_only-ad", 0);
                                GameSdk.getInstance().eventName("login_visitor-ad", 0);
                            } else if (isnew == 1) {
                                //新用户注册
                                GameSdk.getInstance().eventName("sign_up_visitor_only-ad", 0);
                                GameSdk.getInstance().eventName("sign_up_visitor-ad", 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Logger.d("新登录界面返x回：" + loginData);
                PhoneLoginDialog.this.cancel();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                Toast.makeText(PhoneLoginDialog.this.context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onReady() {
        // Starts in phone mode and sets the toast texts to match, since the constructor left them
        // empty.
        this.loginMode = 0;
        this.hintMessage = this.phoneNumberText;
        this.errorMessage = this.phoneErrorText;
        // countryJson must be set before loadCountryCodes parses it.
        this.countryJson = ConfigFileUtils.getSdkCode(this.context);
        loadCountryCodes();
    }

    @Override
    public void setClickListeners() {
        // The ids of these views are the ones compared in onViewClick.
        setClick(registerView);
        setClick(loginButton);
        setClick(sendCodeView);
        setClick(emailTab);
        setClick(phoneTab);
        setClick(facebookButton);
    }

    @Override
    public void initViews() {
        setCancelable(false);
        this.emailAccountHint = ResUtil.stringValue(this.context, "sdk_email_account");
        this.phoneNumberText = ResUtil.stringValue(this.context, "sdk_phone_number");
        this.emailErrorText = ResUtil.stringValue(this.context, "sdk_email_error");
        this.phoneErrorText = ResUtil.stringValue(this.context, "sdk_phone_error");
        this.verifyCodeText = ResUtil.stringValue(this.context, "sdk_verification_code");
        this.phoneNumberHint = ResUtil.stringValue(this.context, "sdk_phone_number");
        this.accountHint = ResUtil.stringValue(this.context, "sdk_email_account");
        this.phoneLoginText = ResUtil.stringValue(this.context, "sdk_phone_login");
        this.emailLoginText = ResUtil.stringValue(this.context, "sdk_email_login");
        // requestVerifyCode applies the disabled background and startCountdown the enabled one.
        this.sendCodeDisabledBg = ResUtil.drawable(this.context, "sdk_btn_bg_3c96ff_full_unable_selector");
        this.sendCodeEnabledBg = ResUtil.drawable(this.context, "sdk_btn_bg_3c96ff_full_selector");
        this.selectedTabDrawable = ResUtil.drawable(this.context, "sdk_login_select");
        this.unselectedTabDrawable = ResUtil.drawable(this.context, "sdk_login_un_select");
        this.registerButtonId = ResUtil.view(this.context, "btn_register");
        this.accountInputId = ResUtil.view(this.context, "et_account");
        this.codeInputId = ResUtil.view(this.context, "et_code");
        this.sendCodeTextId = ResUtil.view(this.context, "tv_code");
        this.loginButtonId = ResUtil.view(this.context, "btn_login");
        this.countrySpinnerId = ResUtil.view(this.context, "spinner_phone");
        this.emailTabId = ResUtil.view(this.context, "btn_email");
        this.phoneTabId = ResUtil.view(this.context, "btn_phone");
        this.loginTextId = ResUtil.view(this.context, "tv_login");
        this.facebookButtonId = ResUtil.view(this.context, "btn_facebook");
        this.registerView = findView(this.registerButtonId);
        this.accountInput = findView(this.accountInputId);
        this.codeInput = findView(this.codeInputId);
        this.sendCodeView = findView(this.sendCodeTextId);
        this.loginButton = findView(this.loginButtonId);
        this.countrySpinner = findView(this.countrySpinnerId);
        this.emailTab = findView(this.emailTabId);
        this.phoneTab = findView(this.phoneTabId);
        this.loginHintView = findView(this.loginTextId);
        this.facebookButton = findView(this.facebookButtonId);
        // FACEBOOK_BIND 0 hides the Facebook button. Any other value leaves it as the layout sets
        // it.
        if (DetailInfo.FACEBOOK_BIND == 0) {
            this.facebookButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        // Resolved by name through ResUtil, like every other resource in this dialog.
        return ResUtil.layout(this.context, "sdk_login_phone_dialog");
    }

    @Override
    protected int getDialogHeight() {
        // Fixed height handed to BaseDialog, the same in phone and email mode.
        return 325;
    }
}
