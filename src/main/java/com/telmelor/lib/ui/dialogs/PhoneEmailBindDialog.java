/*
 * Binds a phone number or an email address to the logged-in account using a verification code. Two
 * tabs switch bindMode between phone (0) and email (1). The tab also sets the title, input hint
 * and error text, and whether the country spinner shows. Sending a code calls the sendVerifyCode
 * URL, and a 200 reply disables the send button for a 60 second countdown. Binding sends uid, the
 * code and a JSON extension to AccountManager.bindVendor; on success it stores the account in
 * LoginConfig and closes the dialog.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.config.UrlConfig;
import com.telmelor.lib.http.HttpClient;
import com.telmelor.lib.http.params.DeviceParams;
import com.telmelor.lib.utils.ConfigFileUtils;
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

public class PhoneEmailBindDialog extends BaseDialog {


    private ImageView closeImage;
    private TextView titleText, sendCodeView;
    private Spinner countrySpinner;
    private EditText emailInput, codeInput;
    private Button loginButton, phoneTab, emailTab;

    /**
     * Resolved view ids, compared with the clicked view's id in onViewClick.
     */
    private int closeId, titleId, countrySpinnerId, emailInputId, codeInputId, sendCodeId, loginId, phoneTabId, emailTabId;

    private String countryJson;
    private List<String> countryItems;

    /**
     * Toast text for an empty account and for an empty account or code; both follow the selected
     * tab.
     */
    String currentHint = "";
    private String currentError = "";
    private String phoneHint, emailHint, phoneErrorMsg, emailErrorMsg, verificationCodeText, phoneLabel, emailLabel, bindPhoneTitle, bindEmailTitle;
    //	再次点击获取验证数字的按钮背景
    private int sendCodeEnabledBg, sendCodeDisabledBg;
    //选择
    private int selectedTabDrawable, unselectedTabDrawable;

    /**
     * 0 is phone mode and 1 is email mode. It picks the request fields in requestVerifyCode and
     * bindAccount, and which LoginConfig value a successful bind sets.
     */
    private int bindMode = 0;
    /**
     * Dial code of the chosen spinner item, taken from between its parentheses. For an item "Name
     * (+12)" it is "+12", and the phone-mode requests store it back as "12".
     */
    private String countryCode;

    public PhoneEmailBindDialog(Context context) {
        super(context);
    }

    /**
     * Builds spinner items of the form "en (code)" from the JSON array in countryJson. Each entry
     * needs "code" and "en". The optional "c_code" is compared with the device locale's country to
     * preselect an item. countryItems is created before parsing, so a parse error leaves it empty
     * or partial.
     */
    private void loadCountryCodes() {
        String countryCodeValue = DeviceUtil.getMyLocale(context).getCountry();
        int currentCountryPosition = 0;
        try {
            countryItems = new ArrayList<String>();
            int index = 0;

            JSONArray countries = new JSONArray(countryJson);
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                String code = country.getString("code");
                String en = country.getString("en");
                // When several entries match, the last one wins, because each match overwrites the
                // position.
                if (country.has("c_code") && country.optString("c_code").equals(countryCodeValue)) {
                    currentCountryPosition = index;
                }
                countryItems.add(en + " (" + code + ")");
                index++;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    ResUtil.layout(context, "sdk_item_for_code_spinner"), countryItems);
            countrySpinner.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The first item's code is used until the spinner reports a selection through the listener
        // below. With no items (an empty or unreadable list) the code is "".
        countryCode = "";
        if (!countryItems.isEmpty()) {
            String codeString = countryItems.get(0);
            // Splitting "Name (+12)" on "(" gives "Name " and "+12)", and cutting the second part
            // at ")" leaves "+12".
            String[] code = codeString.split("\\(");
            countryCode = code[1].split("\\)")[0];
        }

        // Selects the matched entry, or the first one when no c_code matched the locale's country.
        countrySpinner.setSelection(currentCountryPosition);
        countrySpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapter,
                                               View view, int position, long id) {
                        // position indexes countryItems directly because the adapter was built on
                        // that same list.
                        String codeString = countryItems.get(position);
                        String[] code = codeString.split("\\(");
                        countryCode = code[1].split("\\)")[0];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapter) {

                    }
                });

    }

    /**
     * Seconds left on the resend countdown; startCountdown decrements it once per tick and sets it
     * back to 60 when it reaches 0.
     */
    private int countdownSeconds = 60;

    /**
     * Schedules one tick a second ahead on a new Timer. Each tick that leaves more than 0 seconds
     * calls this method again, so a chain of single-shot timers drives the countdown. From 60, the
     * button shows "59s" after one second and is enabled again with its label restored after 60
     * ticks. context is cast to Activity to reach the UI thread, so it must be an Activity.
     */
    private synchronized void startCountdown() {
        final Timer countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 每个 Timer 只跑这一次，结束它的线程
                countdownTimer.cancel();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        if (countdownSeconds > 0) {
                            sendCodeView.setText(countdownSeconds + "s");
                            startCountdown();
                        } else {
                            sendCodeView.setBackgroundResource(sendCodeEnabledBg);
                            sendCodeView.setEnabled(true);
                            sendCodeView.setText(verificationCodeText);
                            countdownSeconds = 60;
                        }
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void onReady() {
        // Starts in phone mode. phoneHint and phoneErrorMsg are already set because BaseDialog
        // runs initViews before onReady, and countryJson must be loaded before loadCountryCodes
        // parses it.
        bindMode = 0;
        currentHint = phoneHint;
        currentError = phoneErrorMsg;
        countryJson = ConfigFileUtils.getSdkCode(context);
        loadCountryCodes();
    }

    @Override
    public void setClickListeners() {
        setClick(closeImage);
        setClick(sendCodeView);
        setClick(loginButton);
        setClick(phoneTab);
        setClick(emailTab);
    }

    @Override
    public void initViews() {
        // Called after BaseDialog.onCreate's setCancelable(true), so the back key does not close
        // this dialog.
        setCancelable(false);
        emailHint = ResUtil.stringValue(context, "sdk_email_account");
        phoneHint = ResUtil.stringValue(context, "sdk_phone_number");
        emailErrorMsg = ResUtil.stringValue(context, "sdk_email_error");
        phoneErrorMsg = ResUtil.stringValue(context, "sdk_phone_error");
        verificationCodeText = ResUtil.stringValue(context, "sdk_verification_code");
        phoneLabel = ResUtil.stringValue(context, "sdk_phone_number");
        emailLabel = ResUtil.stringValue(context, "sdk_email_account");
        bindPhoneTitle = ResUtil.stringValue(context, "sdk_bindphone");
        bindEmailTitle = ResUtil.stringValue(context, "sdk_bindemail");

        sendCodeDisabledBg = ResUtil.drawable(context, "sdk_btn_bg_3c96ff_full_unable_selector");
        sendCodeEnabledBg = ResUtil.drawable(context, "sdk_btn_bg_3c96ff_full_selector");
        selectedTabDrawable = ResUtil.drawable(context, "sdk_login_select");
        unselectedTabDrawable = ResUtil.drawable(context, "sdk_login_un_select");

        closeId = ResUtil.view(context, "iv_close");
        titleId = ResUtil.view(context, "tv_login");
        countrySpinnerId = ResUtil.view(context, "spinner_phone");
        emailInputId = ResUtil.view(context, "et_account");
        codeInputId = ResUtil.view(context, "et_code");
        sendCodeId = ResUtil.view(context, "tv_code");
        loginId = ResUtil.view(context, "btn_login");
        phoneTabId = ResUtil.view(context, "btn_phone");
        emailTabId = ResUtil.view(context, "btn_email");

        closeImage = findView(closeId);
        titleText = findView(titleId);
        countrySpinner = findView(countrySpinnerId);
        emailInput = findView(emailInputId);
        codeInput = findView(codeInputId);
        sendCodeView = findView(sendCodeId);
        loginButton = findView(loginId);
        phoneTab = findView(phoneTabId);
        emailTab = findView(emailTabId);
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.layout(context, "sdk_bind_phone_email_dialog");
    }

    @Override
    protected int getDialogHeight() {
        // Height in dp, converted to pixels by BaseDialog.
        return 320;
    }


    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == closeId) {
            cancel();
        }

        // Switching tabs clears both inputs, so text typed for one mode does not carry over to the
        // other.
        if (id == emailTabId) {
            // Email mode has no dial code, so the spinner is hidden.
            countrySpinner.setVisibility(View.GONE);
            phoneTab.setBackgroundResource(unselectedTabDrawable);
            emailTab.setBackgroundResource(selectedTabDrawable);
            titleText.setText(bindEmailTitle);
            emailInput.setHint(emailHint);
            bindMode = 1;
            currentHint = emailHint;
            currentError = emailErrorMsg;
            emailInput.setText("");
            codeInput.setText("");
        }
        if (id == phoneTabId) {
            countrySpinner.setVisibility(View.VISIBLE);
            emailTab.setBackgroundResource(unselectedTabDrawable);
            phoneTab.setBackgroundResource(selectedTabDrawable);
            titleText.setText(bindPhoneTitle);
            emailInput.setHint(phoneHint);
            emailInput.setText("");
            codeInput.setText("");
            currentHint = phoneHint;
            currentError = phoneErrorMsg;
            bindMode = 0;
        }

        // Both fields are trimmed; an empty account or code shows the current tab's error text and
        // sends nothing.
        if (id == loginId) {
            String account = emailInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (account == null || account.equals("") || code == null
                    || code.equals("")) {
                Toast.makeText(context, currentError, Toast.LENGTH_SHORT).show();
                return;
            }
            bindAccount(account, code);
        }
        // Only the account is needed to ask for a code; when it is empty the current hint is shown
        // instead.
        if (id == sendCodeId) {
            final String account = emailInput.getText().toString().trim();
            if (account == null || account.equals("")) {
                Toast.makeText(context, currentHint, Toast.LENGTH_SHORT).show();
                return;
            }
            requestVerifyCode(bindMode, account);
        }


    }

    /**
     * Builds the bind request from the device parameters plus uid, verify and type. In email mode
     * the extension is {"email": account}. In phone mode, with countryCode "+12" and account
     * 5550100, it is {"code": "12", "mobile": "5550100"}.
     */
    private void bindAccount(final String account, String code) {
        Map<String, String> params = DeviceParams.buildMap(context);
        params.put("uid", LoginConfig.uid);
        params.put("verify", code);
        JSONObject extension = new JSONObject();
        try {
            if (bindMode == 1) {
                params.put("type", "email");
                extension.put("email", account);
                params.put("extension", extension.toString());
            } else {
                params.put("type", "mobile");
                // Strips the plus sign from the field itself, so it stays stripped for later
                // requests until the spinner sets a new code.
                countryCode = countryCode.replace("+", "");
                extension.put("code", countryCode);
                extension.put("mobile", account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Serialized here for both modes, after the branch has added every field.
        params.put("extension", extension.toString());
        final boolean isBindCheck = true;
        loadingDialog = LoadingDialog.show(context, "");
        AccountManager.getInstance().bindVendor(context, params, isBindCheck, new CallBack() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String successMessage) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                // Storing the account in LoginConfig lets refreshBindStates in AccountBindDialog
                // show the email or phone row as bound when that dialog is next built.
                if (bindMode == 1) {
                    LoginConfig.email = account;
                } else {
                    LoginConfig.mobile = account;
                }
                Toast.makeText(context, "Account successfully bound", Toast.LENGTH_SHORT).show();
                PhoneEmailBindDialog.this.cancel();
            }
        });
    }

    /**
     * Asks the server to send a code to the account. Mode 1 sends drive "email"; any other mode
     * sends drive "mobile" with the dial code stripped of its plus sign.
     */
    private void requestVerifyCode(int mode, String account) {
        Map<String, String> params = DeviceParams.buildMap(context);
        params.put("username", account);
        params.put("type", "0");
        if (mode == 1) {
            params.put("drive", "email");
        } else {
            countryCode = countryCode.replace("+", "");
            params.put("code", countryCode);
            params.put("drive", "mobile");
        }
        HttpClient.getWithParams(UrlConfig.sendVerifyCode, params, new HttpClient.StringCallback() {

            @Override
            public void onSuccess(String result) throws Exception {
                // An empty or null reply is ignored, as is a transport failure, whose callback
                // below does nothing. The reply must be JSON with an int "code": 200 starts the
                // countdown, and any other code shows msg.
                if (result != null && !result.equals("")) {
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.optString("msg");
                    if (code == 200) {
                        // 倒计时进行中（按钮已禁用）时不再启动第二个
                        if (!sendCodeView.isEnabled()) return;
                        // Disabled before the countdown starts, so a further tap sends no request
                        // until startCountdown re-enables it at 0.
                        sendCodeView.setEnabled(false);
                        sendCodeView.setBackgroundResource(sendCodeDisabledBg);
                        startCountdown();
                    } else if (msg != null) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, IOException e) {
            }
        });
    }

    /**
     * Last progress dialog shown by bindAccount, closed by its callbacks.
     */
    private LoadingDialog loadingDialog;

}
