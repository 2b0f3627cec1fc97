/*
 * Handles the server's answer to the pre-bind check that PhoneBindDialog.checkMobileBound sends,
 * and decides whether to bind at once or first ask the user. It reads code and result.bind from
 * the JSON reply and compares them with the bindings held in LoginConfig. It then either calls
 * verifyAndBind on the owning dialog or shows a BindTipsDialog whose listener reuses this
 * callback's phone and code. Every path that ends without a further request cancels the loading
 * dialog that checkMobileBound opened.
 */
package com.telmelor.lib.ui.dialogs;

import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class BindCheckCallback implements CallBack {
    final PhoneBindDialog dialog;
    final String phone, code;

    BindCheckCallback(PhoneBindDialog dialog, String phone, String code) {
        this.dialog = dialog;
        this.phone = phone;
        this.code = code;
    }

    /**
     * A failed check shows no message; it only closes the loading dialog opened by
     * checkMobileBound.
     */
    @Override
    public void onFailure(int errorCode, String errorMessage) {
        if (dialog.loadingDialog != null)
            dialog.loadingDialog.cancel();
    }

    @Override
    public void onSuccess(String result) {
        // LoginConfig.facebook, gmail, email and mobile must be non-null (""
        // means none), since equals is called on them.
        Logger.d("===================================" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt gives 0 when code is missing or not a number, so such replies take the final
            // else branch and only close the loading dialog.
            int resultCode = jsonObject.optInt("code");
            if (resultCode == 203) { // 手机号请求绑定的结果检测
                JSONObject object = jsonObject.optJSONObject("result");
                // A missing or non-object result gives null here, and the reply is then handled
                // like a failure.
                if (object != null && !object.equals("")) {
                    // bind is also 0 when absent, so a result without it takes the not-bound
                    // branch.
                    int bind = object.optInt("bind");
                    // 没绑定过账号
                    if (bind == 0) {
                        // 已有绑定信息
                        if (!LoginConfig.facebook.equals("") || !LoginConfig.gmail.equals("")
                                || !LoginConfig.email.equals("") || !LoginConfig.mobile.equals("")) {
                            dialog.verifyAndBind(phone, code);
                        } else { // 无任何绑定信息
                            if (dialog.loadingDialog != null)
                                dialog.loadingDialog.cancel();
                            // 绑定提示弹窗
                            BindTipsDialog bindTipsDialog = new BindTipsDialog(dialog.context, 1, phone);
                            bindTipsDialog.setListener(new BindConfirmListener(this));
                            bindTipsDialog.show();
                        }
                    } else { // 有绑定过账号
                        // 无任何绑定信息
                        if (LoginConfig.facebook.equals("") && LoginConfig.email.equals("")
                                && LoginConfig.gmail.equals("") && LoginConfig.mobile.equals("")) {
                            if (dialog.loadingDialog != null)
                                dialog.loadingDialog.cancel();
                            // 绑定提示弹窗
                            BindTipsDialog bindTipsDialog = new BindTipsDialog(dialog.context);
                            bindTipsDialog.setListener(new BindCancelListener(this));
                            bindTipsDialog.show();
                        } else { // 直接绑定手机号
                            dialog.verifyAndBind(phone, code);
                        }
                    }
                } else {
                    if (dialog.loadingDialog != null)
                        dialog.loadingDialog.cancel();
                }
            } else {
                if (dialog.loadingDialog != null)
                    dialog.loadingDialog.cancel();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (dialog.loadingDialog != null)
                dialog.loadingDialog.cancel();
        }
    }
}
