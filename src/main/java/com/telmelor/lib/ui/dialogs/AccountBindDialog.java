/*
 * Shows the sign-in methods that can be linked to the logged-in account and starts linking for the
 * one picked. initViews looks up the rows, and refreshBindStates greys out and disables each row
 * whose LoginConfig value is non-empty. Facebook and Google clicks go through AccountManager with
 * the loginCallback built in onReady. That callback sends the provider payload to bindVendor and
 * re-marks the row on success. Email, phone and back clicks each open another dialog and close
 * this one.
 */
package com.telmelor.lib.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelor.lib.login.LoginCallback;
import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.http.params.DeviceParams;
import com.telmelor.lib.ui.weidgets.caneffect.CanWaterWaveLayout;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.ResUtil;

import java.util.Map;

public class AccountBindDialog extends BaseDialog {

    /**
     * Each view field pairs with an id field resolved in initViews; onViewClick compares the
     * clicked view's id with the id fields, not with the views.
     */
    private ImageView backIcon;
    private int backIconId;
    private LinearLayout fbLayout;
    private int fbLayoutId;
    private LinearLayout googleLayout;
    private int googleLayoutId;
    private LinearLayout emailLayout;
    private int emailLayoutId;
    private LinearLayout phoneLayout;
    private int phoneLayoutId;
    private ImageView closeIcon;
    private int closeIconId;
    private TextView googleText;
    private TextView fbText;
    private TextView emailText;
    private TextView phoneText;
    /**
     * Drawable set as the background of every row that one of the mark methods treats as bound.
     */
    private int boundBackgroundId;

    public AccountBindDialog(Context context) {
        super(context);
    }


    /**
     * Acts only when LoginConfig.facebook is non-empty; an empty id leaves the row as laid out.
     * Uses fbLayout and fbText, so it must run after initViews has looked them up.
     */
    private void markFacebookBound() {
        if (!LoginConfig.facebook.equals("")) {
            fbLayout.setBackgroundResource(boundBackgroundId);
            fbLayout.setEnabled(false);
            fbText.setTextColor(Color.parseColor("#a6acb6"));
            fbText.setText("Facebook (bound)");
        }
    }

    /**
     * Works like markFacebookBound but is driven by LoginConfig.gmail; it also sets the label's
     * horizontal scale back to 1.0 for the longer text.
     */
    private void markGoogleBound() {
        if (!LoginConfig.gmail.equals("")) {
            googleLayout.setBackgroundResource(boundBackgroundId);
            googleLayout.setEnabled(false);
            googleText.setTextColor(Color.parseColor("#a6acb6"));
            googleText.setText("Google (bound)");
            googleText.setScaleX(1.0f);
        }
    }
    /**
     * Driven by LoginConfig.email, in the same way as markFacebookBound.
     */
    private void markEmailBound(){
        if (!LoginConfig.email.equals("")) {
            emailLayout.setBackgroundResource(boundBackgroundId);
            emailLayout.setEnabled(false);
            emailText.setTextColor(Color.parseColor("#a6acb6"));
            emailText.setText("Email (bound)");
        }
    }
    /**
     * Driven by LoginConfig.mobile, in the same way as markFacebookBound.
     */
    private void markPhoneBound(){
        if (!LoginConfig.mobile.equals("")) {
            phoneLayout.setBackgroundResource(boundBackgroundId);
            phoneLayout.setEnabled(false);
            phoneText.setTextColor(Color.parseColor("#a6acb6"));
            phoneText.setText("Phone (bound)");
        }
    }

    /**
     * Applies the bound look to the Facebook, Google, phone and email rows from LoginConfig when
     * the dialog opens.
     */
    private void refreshBindStates() {
        markFacebookBound();
        markGoogleBound();
        markPhoneBound();
        markEmailBound();
    }

    /**
     * Holds the last progress dialog shown for a bind request, so cancel can close it together
     * with this dialog.
     */
    private LoadingDialog loadingDialog;
    @Override
    public void cancel() {
        // Closed first so the progress dialog is not left on screen after this dialog goes away.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        super.cancel();
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.layout(context, "xl_account_bind_activity");
    }

    @Override
    public void setClickListeners() {
        setClick(backIcon);
        setClick(fbLayout);
        setClick(googleLayout);
        setClick(phoneLayout);
        setClick(emailLayout);
        setClick(closeIcon);
    }

    @Override
    public void initViews() {
        // The resolved ids are kept in fields because onViewClick matches v.getId() against them.
        backIconId = ResUtil.view(context, "iv_back");
        fbLayoutId = ResUtil.view(context,"ll_fb_login");
        googleLayoutId = ResUtil.view(context,"ll_google_login");
        emailLayoutId = ResUtil.view(context,"ll_email");
        phoneLayoutId = ResUtil.view(context,"ll_phone");
        closeIconId = ResUtil.view(context, "iv_close");
        boundBackgroundId = ResUtil.drawable(context,"sdk_btn_gr_bg_norl_shape");

        backIcon = findView(backIconId);
        fbLayout = findView(fbLayoutId);
        googleLayout = findView(googleLayoutId);
        phoneLayout = findView(phoneLayoutId);
        emailLayout = findView(emailLayoutId);
        closeIcon = findView(closeIconId);

        googleText = findView(ResUtil.view(context, "google"));
        fbText = findView(ResUtil.view(context, "tv_fb"));
        emailText = findView(ResUtil.view(context, "tv_email"));
        phoneText = findView(ResUtil.view(context, "tv_phone"));

        refreshBindStates();

        // Only the Facebook row depends on DetailInfo.FACEBOOK_BIND: 0 removes it from the layout,
        // and any other value wraps it with CanWaterWaveLayout. The Google row gets neither.
        if(DetailInfo.FACEBOOK_BIND==0){
            fbLayout.setVisibility(View.GONE);
        }else{
            CanWaterWaveLayout.Builder.on(fbLayout).create();
        }

        CanWaterWaveLayout.Builder.on(emailLayout).create();
        CanWaterWaveLayout.Builder.on(phoneLayout).create();
    }

    @Override
    protected int getDialogHeight() {
        // Height in dp; BaseDialog converts it to pixels and pairs it with a fixed 300 dp width.
        return 300;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseDialog.onCreate has called setCancelable(true), so this later call wins
        // and the back key does not close the dialog.
        setCancelable(false);
    }

    private LoginCallback loginCallback;
    @Override
    public void onReady() {
        // BaseDialog calls onReady before any click can arrive, so loginCallback is set by the
        // time onViewClick passes it on.
        loginCallback = new LoginCallback() {
            @Override
            public void onResult(final String type, String payload) {
                // Logs the raw provider payload before it is sent.
                Logger.d("收到第三方回调" + payload);
                Map<String, String> params = DeviceParams.buildMap(context);
                final boolean isBindCheck = true;
                // The logged-in account goes in "uid". The provider's payload goes in
                // "extension".
                params.put("uid", LoginConfig.uid);
                params.put("type", type);
                params.put("extension", payload);
                // Stored in the field rather than a local, so cancel() can close it as well.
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
                        Toast.makeText(context, "Account successfully bound", Toast.LENGTH_SHORT).show();
                        // Any type other than "facebook" is treated as Google. The row changes
                        // only if LoginConfig already holds a non-empty value for that provider at
                        // this point.
                        if (type.equals("facebook")) {
                            markFacebookBound();
                        } else {
                            markGoogleBound();
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        // Back, email and phone each open the next dialog before cancelling this one. The Facebook
        // and Google branches leave this dialog open so the result can update its rows.
        if (id == backIconId) {
            new SettingDialog(context).show();
            cancel();
        } else if (id == fbLayoutId) {
            AccountManager.getInstance().setFacebookListener(context, loginCallback,1);
        } else if (id == googleLayoutId) {
            AccountManager.getInstance().setGoogleListener(context,loginCallback);
        }else if(id == emailLayoutId) {
            new EmailBindDialog(context,0).show();
            cancel();
        }else if(id== phoneLayoutId){
            new PhoneBindDialog(context,0).show();
            cancel();
        }
        // Close only dismisses this dialog and opens no other.
        if (id == closeIconId) {
            cancel();
        }
    }

}
