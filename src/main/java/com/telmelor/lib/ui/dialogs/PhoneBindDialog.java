/*
 * Binds a phone number to an account, or signs in with one, from one dialog whose views, drawables
 * and strings are looked up by name through ResUtil. initViews finds the views, and onReady fills
 * the country spinner from JSON config, with the spinner keeping countryCode in step with the
 * chosen item. Clicking the code view requests a verification code and starts a countdown that
 * re-enables it later. Submitting calls bindMobile when bindType is 0, or checkMobileBound
 * otherwise, whose BindCheckCallback calls back into verifyAndBind or bindMobile. loadingDialog is
 * shared with that callback, which cancels it on its own paths.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelor.lib.http.HttpClient;
import com.telmelor.lib.http.params.DeviceParams;
import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.config.UrlConfig;
import com.telmelor.lib.ui.weidgets.caneffect.CanWaterWaveLayout;
import com.telmelor.lib.utils.ConfigFileUtils;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号绑定弹窗
 *
 */
public class PhoneBindDialog extends BaseDialog {
    /**
     * 0 selects bindMobile on submit, the binding button text and a return to AccountBindDialog;
     * any other value selects checkMobileBound and SwitchAccountDialog. It is also sent as type
     * with the code request.
     */
    private int bindType = 0;
    private ImageView ivBack, ivClose;
    private EditText etPhone, etCode;
    private TextView tvCode;
    private int ivBackId, ivCloseId, etPhoneId, etCodeId, tvCodeId, btnLoginId;
    /**
     * Seconds left before the code view is enabled again; each tick decrements it, and it is reset
     * to 60 when it reaches 0.
     */
    private int countdownSeconds = 60;
    private Button btnLogin;
    /**
     * countryCode is the text between the parentheses of the selected spinner item, for example
     * "+81" from "Japan (+81)"; each request builder strips the plus before sending.
     */
    private String verificationCodeText, phoneErrorText, phoneHint, countryCode;
    private int codeBg, codeBgUnable;
    private Spinner countrySpinner;
    private String countryCodesJson;
    private List<String> countryCodes;
    /**
     * Package-visible so BindCheckCallback can cancel it; set by checkMobileBound and bindMobile,
     * and null before either runs.
     */
    LoadingDialog loadingDialog;
    private Map<String, String> bindParams;

    public PhoneBindDialog(Context context, int type) {
        super(context);
        setCancelable(false);
        this.bindType = type;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    // 加载国家区号（自动定位）
    private void loadCountryCodes() {
        // Index of the item to preselect; it stays 0 when nothing matches, so the first entry is
        // chosen.
        int selection = 0;
        Locale myLocale = DeviceUtil.getMyLocale(context);
        // Region code of the device locale, compared with each entry's c_code only when no country
        // code is configured.
        String name = myLocale.getCountry();
        try {
            countryCodes = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(countryCodesJson);
            String code, region, prefix;
            JSONObject jsonObject;
            // Each entry must have code and en; a missing key throws JSONException, which ends the
            // loop and skips setting the adapter but keeps the items added so far.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                code = jsonObject.getString("code");
                region = jsonObject.getString("en"); // 指定语言地区

                // 去掉code中的+号
                prefix = code.replace("+", "");

                // 配置了国家码，直接使用配置的国家码默认选中
                if (DetailInfo.COUNTRY_CODE != null && !DetailInfo.COUNTRY_CODE.equals("")) {
                    if (prefix.equals(DetailInfo.COUNTRY_CODE)) {
                        // countryCodes.size() before the add below is this entry's index, and a
                        // later match overwrites an earlier one.
                        selection = countryCodes.size();
                    }
                } else { // 未配置国家码，根据当前手机国家地区自动定位
                    if (jsonObject.has("c_code") && jsonObject.optString("c_code").equals(name)) {
                        selection = countryCodes.size();
                    }
                }
                countryCodes.add(region + " (" + code + ")");
            }

            // 创建Adapter来填充Spinner
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, ResUtil.layout(context, "sdk_item_for_code_spinner"), countryCodes);
            countrySpinner.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 初始化默认选中的区号（列表为空时为空串）
        countryCode = countryCodes.isEmpty() ? "" : countryCodes.get(0).split("\\(")[1].split("\\)")[0];
        countrySpinner.setSelection(selection);
        // 设置Spinner的选择事件
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Splitting at the first "(" and then at ")" extracts the code, so this relies on
                // region text containing no parenthesis.
                String[] cCode = countryCodes.get(position).split("\\(");
                // 更新countryCode的值
                countryCode = cCode[1].split("\\)")[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    // 获取验证码
    private void sendVerifyCode() {
        // Sends the phone as username, bindType as type and the country code, all on top of the
        // device parameters.
        Map<String, String> params = DeviceParams.buildMap(context);
        params.put("username", etPhone.getText().toString());
        params.put("type", bindType + "");
        params.put("drive", "mobile");
        // The stripped value is stored back into countryCode, so later requests reuse it without
        // the plus.
        countryCode = countryCode.replace("+", "");
        params.put("code", countryCode);

        Logger.d("==================sendverifycode  ===========");
        HttpClient.getWithParams(UrlConfig.sendVerifyCode, params, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                // An empty or null body is ignored, leaving the code view enabled.
                if (response == null || response.equals(""))
                    return;

                Logger.d("==================sendverifycode===========" + response);
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws JSONException when code is missing, and that exception propagates
                // out of onSuccess.
                int code = jsonObject.getInt("code");
                String msg = jsonObject.optString("msg");
                if (code == 200) {
                    // 倒计时进行中（按钮已禁用）时不再启动第二个
                    if (!tvCode.isEnabled()) return;
                    tvCode.setBackgroundResource(codeBgUnable); // 设置是否可以点击
                    tvCode.setEnabled(false);

                    // 发送验证码后启动定时器，60秒后自动可用
                    startCountdown();
                } else {
                    if (msg != null) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Network failures are ignored: no toast, and the code view stays enabled.
            @Override
            public void onFailure(String response, IOException exception) {
            }
        });
    }

    // 60秒后重新开启按钮可点击
    private synchronized void startCountdown() {
        final Timer countdownTimer = new Timer();
        countdownTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                // 每个 Timer 只跑这一次，结束它的线程
                countdownTimer.cancel();
                // 在UI线程中更新倒计时文本
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;

                        if (countdownSeconds > 0) {
                            tvCode.setText(countdownSeconds + "s");
                            // 递归调用，实现倒计时
                            startCountdown();
                        } else {
                            tvCode.setBackgroundResource(codeBg); // 设置是否可以点击
                            tvCode.setEnabled(true);
                            tvCode.setText(verificationCodeText);
                            // 重置参数值
                            countdownSeconds = 60;
                        }
                    }
                });
            }
        }, 1000); // 延迟1秒后执行任务，即每1秒更新一次倒计时
    }

    @Override
    public void onReady() {
        // The JSON must be read before loadCountryCodes, which parses countryCodesJson.
        countryCodesJson = ConfigFileUtils.getSdkCode(context);
        loadCountryCodes();
    }

    @Override
    public void setClickListeners() {
        setClick(ivClose);
        setClick(ivBack);
        setClick(tvCode);
        setClick(btnLogin);
    }

    @Override
    public void initViews() {
        // View ids are kept in fields because onViewClick compares each clicked id against them.
        ivBackId = ResUtil.view(context, "iv_back");
        ivCloseId = ResUtil.view(context, "iv_close");
        etPhoneId = ResUtil.view(context, "et_phone");
        etCodeId = ResUtil.view(context, "et_code");
        tvCodeId = ResUtil.view(context, "tv_code");
        btnLoginId = ResUtil.view(context, "btn_login");
        int spinnerId = ResUtil.view(context, "spinner");

        // These two backgrounds are swapped by sendVerifyCode and startCountdown to mark when the
        // code view is disabled.
        codeBgUnable = ResUtil.drawable(context, "sdk_btn_phone_code_bg_unable_selector");
        codeBg = ResUtil.drawable(context, "sdk_btn_phone_code_bg_selector");
        verificationCodeText = ResUtil.stringValue(context, "sdk_verification_code");
        phoneErrorText = ResUtil.stringValue(context, "sdk_phone_error");
        phoneHint = ResUtil.stringValue(context, "sdk_phone_number");
        ivBack = findView(ivBackId);
        ivClose = findView(ivCloseId);
        etPhone = findView(etPhoneId);
        etCode = findView(etCodeId);
        tvCode = findView(tvCodeId);
        btnLogin = findView(btnLoginId);
        countrySpinner = findView(spinnerId);

        // 绑定手机
        if (bindType == 0) {
            String bind = ResUtil.stringValue(context, "sdk_binding");
            btnLogin.setText(bind);
        }
        // 添加水波纹
        CanWaterWaveLayout.Builder.on(btnLogin).create();
    }

    // 手机号绑定前检测
    private void checkMobileBound(String phone, String code) {
        // Sends chkbind=1 with the phone and stripped country code in an extension JSON, shows a
        // loading dialog and hands the reply to BindCheckCallback. The verification code is not
        // sent here; it travels inside the callback for the later verifyAndBind or bindMobile
        // call.
        Map<String, String> map = DeviceParams.buildMap(context);
        map.put("type", "mobile");
        map.put("chkbind", "1");

        JSONObject obj = new JSONObject();
        try {
            countryCode = countryCode.replace("+", "");
            obj.put("code", countryCode.trim());
            obj.put("mobile", phone.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("extension", obj.toString());

        loadingDialog = LoadingDialog.show(context, "");
        AccountManager.getInstance().vendorRequest(context, map, true, new BindCheckCallback(this, phone, code));
    }

    // 绑定账号并登录
    final void verifyAndBind(String phone, String code) {
        // 登录
        bindParams = DeviceParams.buildMap(context);
        bindParams.put("type", "mobile");
        bindParams.put("username", phone.trim());
        bindParams.put("chkbind", "1");
        bindParams.put("verify", code.trim());
        JSONObject obj = new JSONObject();
        countryCode = countryCode.replace("+", "");
        try {
            obj.put("code", countryCode.trim());
            obj.put("mobile", phone.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bindParams.put("extension", obj.toString());
        AccountManager.getInstance().thirdPartyLogin(context, bindParams, false, new CallBack() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (loadingDialog != null)
                    loadingDialog.cancel();
                // 该账号已绑定
                if (errorCode == 412) {
                    // cqhy_bindunable is a format string that gets the phone number as its
                    // argument.
                    int unableId = ResUtil.string(context, "cqhy_bindunable");
                    String text = context.getResources().getString(unableId, phone);
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (loadingDialog != null)
                    loadingDialog.cancel();
                // On success this dialog closes with no toast.
                cancel();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.layout(context, "sdk_phone_account_dialog");
    }

    @Override
    protected int getDialogHeight() {
        return 280;
    }

    @Override
    public void onViewClick(View v) {
        int clickId = v.getId();
        if (clickId == ivCloseId) {
            cancel();
        }
        // 返回
        if (clickId == ivBackId) {
            // Back opens AccountBindDialog when bindType is 0 and SwitchAccountDialog otherwise,
            // then closes this dialog.
            if (bindType == 0) {
                new AccountBindDialog(context).show();
            } else {
                new SwitchAccountDialog(context).show();
            }
            cancel();
        }
        // 获取验证码
        if (clickId == tvCodeId) {
            String phone = etPhone.getText().toString();
            // An empty phone shows the phone-number hint as a toast, and no request is sent.
            if (phone == null || phone.equals("")) {
                Toast.makeText(context, phoneHint, Toast.LENGTH_SHORT).show();
                return;
            }
            sendVerifyCode();
        }
        // 提交
        if (clickId == btnLoginId) {
            String phone = etPhone.getText().toString();
            String code = etCode.getText().toString();
            // Both fields must be non-empty before any request is made; otherwise phoneErrorText
            // is shown.
            if (phone == null || phone.equals("") || code == null || code.equals("")) {
                Toast.makeText(context, phoneErrorText, Toast.LENGTH_SHORT).show();
                return;
            }

            // 绑定手机号
            if (bindType == 0) {
                bindMobile(phone, code);
            } else { // 切换账号
                checkMobileBound(phone, code);
            }
        }
    }

    // 绑定手机号
    final void bindMobile(String phone, String code) {
        // Binds the phone to the signed-in account given by LoginConfig.uid through bindVendor. It
        // is package-private so BindConfirmListener can call it. On success it records the phone
        // in LoginConfig.mobile, which BindCheckCallback reads as an existing binding, and closes
        // this dialog.
        Map<String, String> map = DeviceParams.buildMap(context);
        map.put("uid", LoginConfig.uid);
        map.put("type", "mobile");
        // Unlike the phone, the code is sent here without trimming.
        map.put("verify", code);
        JSONObject obj = new JSONObject();
        countryCode = countryCode.replace("+", "");
        try {
            obj.put("code", countryCode.trim());
            obj.put("mobile", phone.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("extension", obj.toString());

        loadingDialog = LoadingDialog.show(context, "");
        AccountManager.getInstance().bindVendor(context, map, true, new CallBack() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (loadingDialog != null)
                    loadingDialog.cancel();
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                if (loadingDialog != null)
                    loadingDialog.cancel();
                LoginConfig.mobile = phone;
                Toast.makeText(context, "Account successfully bound", Toast.LENGTH_SHORT).show();
                cancel();
            }
        });
    }
}
