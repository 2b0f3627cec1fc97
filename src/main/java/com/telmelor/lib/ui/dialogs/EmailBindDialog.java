/*
 * Collects an email address and a verification code, then either binds that email to the current
 * account (bindMode 0) or checks the email's binding status for a login (any other bindMode).
 * initViews, setClickListeners and getLayoutId override BaseDialog hooks, and onViewClick routes
 * taps to sendEmailCode, bindEmailAccount or checkEmailBinding. A successful code request disables
 * the send-code view and starts a one-second tick chain driven by the shared countdown field.
 * checkEmailBinding may hand off to verifyEmailBinding or to a BindTipsDialog. The loadingDialog
 * field is shared across these requests, so each callback path cancels it itself.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelor.lib.http.HttpClient;
import com.telmelor.lib.http.params.DeviceParams;
import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.callback.DialogListener;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.config.UrlConfig;
import com.telmelor.lib.ui.weidgets.caneffect.CanWaterWaveLayout;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.ResUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱绑定
 */
public class EmailBindDialog extends BaseDialog {

    /**
     * View ids are looked up by resource name at runtime in initViews, and onViewClick matches the
     * clicked view's id against them.
     */
    private int backId, closeId, emailId, codeId, sendCodeId, loginId;
    private ImageView backImage, closeImage;
    private EditText emailInput, codeInput ;
    private TextView sendCodeView ;
    private Button loginButton;
    private String verificationCodeText, emailEmptyMsg, emailErrorMsg;
    private int sendCodeDisabledBg, sendCodeEnabledBg;
    /**
     * Any value other than 0 sends the submit button to checkEmailBinding and the back button to
     * SwitchAccountDialog; sendEmailCode also sends the value as the "type" parameter.
     */
    private int bindMode = 0; //默认是绑定，1为登录验证
    /**
     * Decremented once per tick on the UI thread and put back to 60 when it reaches 0, so each new
     * send starts a full 60-second wait.
     */
    private int countdown = 60;//倒计时
    /**
     * Holds the loading dialog of the latest request, which is shown by checkEmailBinding or
     * bindEmailAccount; every callback cancels it only when it is non-null.
     */
    LoadingDialog loadingDialog;
    /**
     * Written only by verifyEmailBinding; sendEmailCode builds its own local map under the same
     * name, which hides this field.
     */
    private Map<String, String> requestParams;


    /**
     * @param bindMode 0：默认绑定模式
     */
    public EmailBindDialog(Context context, int bindMode) {
        super(context);
        // With cancel disabled, the dialog is dismissed only where the code calls cancel(): the
        // close button, the back button, or a successful login or bind.
        this.setCancelable(false);
        this.bindMode = bindMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDialogHeight() {
        return 280;
    }

    @Override
    public void initViews() {
        //获取资源ID
        backId = ResUtil.view(context, "iv_back");
        closeId = ResUtil.view(context, "iv_close");
        emailId = ResUtil.view(context, "et_email");
        codeId = ResUtil.view(context, "et_code");
        sendCodeId = ResUtil.view(context, "tv_code");
        loginId = ResUtil.view(context, "btn_login");

        verificationCodeText = ResUtil.stringValue(context, "sdk_verification_code");
        emailEmptyMsg = ResUtil.stringValue(context, "sdk_email_account");
        emailErrorMsg = ResUtil.stringValue(context, "sdk_email_error");

        //发送验证码控件可用和不可用状态下的资源ID
        sendCodeDisabledBg = ResUtil.drawable(context, "sdk_btn_email_code_bg_unable_selector");
        sendCodeEnabledBg = ResUtil.drawable(context, "sdk_btn_email_code_bg_full_selector");

        //获取控件ID
        backImage = findView(backId);
        closeImage = findView(closeId);
        emailInput = findView(emailId);
        codeInput = findView(codeId);
        sendCodeView = findView(sendCodeId);
        loginButton = findView(loginId);

        // In bind mode the submit button gets the binding label; in the other mode it keeps the
        // text from the layout.
        if(bindMode == 0){
            String bindText =  ResUtil.stringValue(context, "sdk_binding");
            loginButton.setText(bindText);
        }

        CanWaterWaveLayout.Builder.on(loginButton).create();//实现波纹扩展
    }

    @Override
    public void onReady() {

    }

    @Override
    public void setClickListeners() {
        //设置监听事件
        setClick(closeImage);
        setClick(backImage);
        setClick(sendCodeView);
        setClick(loginButton);
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.layout(context, "sdk_meail_account_dialog");
    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        //关闭按钮
        if (id == closeId) {
            cancel();
        }

        //返回
        if(id == backId){
            // Back opens AccountBindDialog in bind mode and SwitchAccountDialog otherwise, and
            // then closes this dialog.
            if(bindMode == 0){
                new AccountBindDialog(context).show();
            }else{
                new SwitchAccountDialog(context).show();
            }
            cancel();
        }

        //发送验证码
        if(id == sendCodeId){
            String email = emailInput.getText().toString();
            // Only an empty field is rejected; no format check is done, so an input like "abc" is
            // sent to the server as typed.
            if(email == null || email.equals("") ){
                Toast.makeText(context,  emailEmptyMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            sendEmailCode();
        }

        //提交
        if(id == loginId){
            String email = emailInput.getText().toString();
            String verifyCode = codeInput.getText().toString();

            // Both fields must be non-empty, and either one missing shows the same emailErrorMsg
            // toast.
            if(email== null || email.equals("") ||
                    verifyCode== null || verifyCode.equals("") ){
                Toast.makeText(context,  emailErrorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            if(bindMode == 0 ){
                bindEmailAccount(email, verifyCode);
            }else{
                 checkEmailBinding(email, verifyCode) ;
            }

        }
    }

    /**
     * 发送验证码请求
     */
    private void sendEmailCode() {
        // Builds a new map from the device parameters and adds the email, the mode as a string
        // (for example bindMode 0 becomes "0") and the fixed driver "email".
        Map<String, String> requestParams = DeviceParams.buildMap(context);
        requestParams.put("username", emailInput.getText().toString()); //邮箱
        requestParams.put("type", bindMode+""); //默认是为绑定 1登录
        requestParams.put("drive", "email"); //类型 默认为邮箱
        HttpClient.getWithParams(UrlConfig.sendVerifyCode, requestParams, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String resultJson) throws Exception {
                // Only a reply with code 200 starts the countdown. Any other code shows msg, which
                // optString returns as empty when the key is absent.
                if (resultJson != null && !resultJson.equals("")) {
                    JSONObject jsonObject = new JSONObject(resultJson);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.optString("msg");

                    if (code == 200) {
                        // 倒计时进行中（按钮已禁用）时不再启动第二个
                        if (!sendCodeView.isEnabled()) return;
                        sendCodeView.setEnabled(false);
	                    sendCodeView.setBackgroundResource(sendCodeDisabledBg);
                        startCountdown();//开启倒计时
                    } else if (msg != null) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A failed request changes nothing, so the send-code view stays enabled and the user
            // can tap it again.
            @Override
            public void onFailure(String resultJson, IOException e) {

            }
        });
    }


    /**
     * Each tick schedules a new one-shot Timer that fires after 1000 ms, then hops to the UI
     * thread to update the view. This needs the dialog's context to be an Activity, because the
     * cast happens on the timer thread.
     */
    private synchronized void startCountdown() {
        final Timer countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 每个 Timer 只跑这一次，结束它的线程
                countdownTimer.cancel();
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from 60, the first tick shows "59s". The 60th tick brings
                        // countdown to 0 and takes the else branch, which re-enables the view.
                        countdown--;
                        if (countdown > 0) {
                            sendCodeView.setText(countdown + "s");
                            // Chains the next tick only while time remains, so at most one timer
                            // is pending for a single countdown run.
                            startCountdown();
                        } else {
	                        sendCodeView.setBackgroundResource(sendCodeEnabledBg);
                            sendCodeView.setEnabled(true);
                            sendCodeView.setText(verificationCodeText);
                            // Resetting here lets the next successful send count down from 60
                            // again.
                            countdown = 60;
                        }
                    }
                });
            }
        }, 1000);
    }

    //验证邮箱绑定
    final void verifyEmailBinding(final String email, String verifyCode){
        // Performs the login with chkbind "1", the code, and an extension JSON of the form
        // {"email": ...}. It shows no loading dialog of its own and cancels the one left open by
        // checkEmailBinding.
        requestParams = DeviceParams.buildMap(context);
        requestParams.put("type", "email");
        requestParams.put("username", email);
        requestParams.put("chkbind", "1");
        requestParams.put("verify", verifyCode);
        JSONObject ex = new JSONObject();
        try {
            ex.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.put("extension", ex.toString());
        AccountManager.getInstance().thirdPartyLogin(context, requestParams, false, new CallBack() {
            @Override
            public void onSuccess(String message) {
                if(loadingDialog != null){
                    loadingDialog.cancel();
                }
                // A successful login closes this dialog as well as the loading dialog.
                cancel();
            }

            @Override
            public void onFailure(int errcode, String message) {
                if(loadingDialog != null){
                    loadingDialog.cancel();
                }
                // Code 412 shows the resource string formatted with the email. Any other error
                // shows the server's message as it is.
                if(errcode == 412){//已经被绑定了
                    int unableId = ResUtil.string(context, "cqhy_bindunable");
                    String text = context.getResources().getString(unableId, email);
                    Toast.makeText(context,  text, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context,  message, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 邮箱绑定检查 是否绑定
     */
    private void checkEmailBinding(final String email,  final String verifyCode){
        // Queries the email's binding status with type "email", chkbind "1" and the email inside
        // an extension JSON. The verification code is not sent here; it is only passed on to the
        // later bind or verify call.
        Map<String, String> params = DeviceParams.buildMap(context);
        params.put("type", "email");
        params.put("chkbind", "1");
        JSONObject ex = new JSONObject();
        try {
            ex.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("extension", ex.toString());
        // The loading dialog shows the email as its text and stays open until one of the branches
        // below cancels it or passes it to verifyEmailBinding.
        loadingDialog = LoadingDialog.show(context, email);
        AccountManager.getInstance().vendorRequest(context, params, true, new CallBack() {
            @Override
            public void onSuccess(String message) {
                Logger.d("==================================="+message);
                try {
                    JSONObject dataObj = new JSONObject(message);
                    int code = dataObj.optInt("code");
                    // Only code 203 with a result object goes on. Every other code, a missing
                    // result, a parse error or a request failure just closes the loading dialog
                    // and shows no message.
                    if (code == 203) {
                        JSONObject result = dataObj.optJSONObject("result");
                        if (result != null && !result.equals("")) {
                            int bind = result.optInt("bind");
                            // If the email is unbound (bind 0) and all four LoginConfig account
                            // fields are empty, a BindTipsDialog carrying the email is shown, and
                            // confirming it binds this email. If any field is set,
                            // verifyEmailBinding runs directly.
                            if (bind == 0) {//未绑定状态
                                // The LoginConfig fields must be non-null, because equals is
                                // called on each of them.
                                if (LoginConfig.facebook.equals("") && LoginConfig.mobile.equals("")
                                        && LoginConfig.email.equals("") && LoginConfig.gmail.equals("")
                                ) {
                                    //未绑定任何账号 提示绑定
                                    if(loadingDialog != null){
                                        loadingDialog.cancel();
                                    }
                                    BindTipsDialog bindTipsDialog = new BindTipsDialog(context, 1, email);
                                    bindTipsDialog.setListener(new DialogListener() {
                                        @Override
                                        public void onclick(View v) {
                                            bindEmailAccount(email, verifyCode);
                                        }

                                    });
                                    bindTipsDialog.show();

                                } else {
                                    // The loading dialog is left open here, and
                                    // verifyEmailBinding's callbacks cancel it.
                                    verifyEmailBinding(email, verifyCode);
                                }
                            } else {
                                //已经绑定
                                if (LoginConfig.facebook.equals("") && LoginConfig.mobile.equals("")
                                        && LoginConfig.email.equals("") && LoginConfig.gmail.equals("")
                                )
                                {
                                    //未绑定任何账号 提示绑定
                                    if(loadingDialog != null){
                                        loadingDialog.cancel();
                                    }
                                    // If the email is already bound and all four fields are empty,
                                    // the default BindTipsDialog is used, and confirming it leads
                                    // to verifyEmailBinding instead of a bind.
                                    BindTipsDialog bindTipsDialog = new BindTipsDialog(context);
                                    bindTipsDialog.setListener(new DialogListener() {
                                        @Override
                                        public void onclick(View v) {
                                            verifyEmailBinding(email, verifyCode);
                                        }

                                    });
                                    bindTipsDialog.show();

                                } else {
                                    verifyEmailBinding(email, verifyCode);
                                }
                            }
                        } else {
                            if(loadingDialog != null){
                                loadingDialog.cancel();
                            }
                        }
                    } else {
                        if(loadingDialog != null){
                            loadingDialog.cancel();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(loadingDialog != null){
                        loadingDialog.cancel();
                    }
                }
            }

            @Override
            public void onFailure(int errcode, String message) {
                if(loadingDialog != null){
                    loadingDialog.cancel();
                }
            }
        });
    }


    /**
     * 绑定邮箱账号
     * */
    final void bindEmailAccount(final String email,  final String verifyCode){
        // Binds the email to the signed-in account identified by LoginConfig.uid, sending the code
        // and the same extension JSON as the other requests.
        Map<String, String> map = DeviceParams.buildMap(context);
        map.put("uid", LoginConfig.uid);
        map.put("type", "email");
        map.put("verify", verifyCode);
        JSONObject ex = new JSONObject();
        try {
            ex.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("extension", ex.toString());

        // Replaces the loadingDialog field. When this runs from the tips dialog,
        // checkEmailBinding's loading dialog has already been cancelled before that point.
        loadingDialog = LoadingDialog.show(context,  "");
        AccountManager.getInstance().bindVendor(context, map, true, new CallBack() {
            @Override
            public void onSuccess(String message) {
                if(loadingDialog != null){
                    loadingDialog.cancel();
                }
                // Recording the email here makes LoginConfig.email non-empty, so a later
                // checkEmailBinding treats the account as having a linked login.
                LoginConfig.email = email;
                Toast.makeText(context, "Account successfully bound", Toast.LENGTH_SHORT).show();
                cancel();
            }

            @Override
            public void onFailure(int errcode, String message) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                // On failure the dialog stays open with its inputs, so the user can correct them
                // and submit again.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
