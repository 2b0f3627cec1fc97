/*
 * Tells the user that phone and storage permissions were refused and offers one of two forms: ask
 * again, or, when showSettings is true, a link to the app's system settings. onClick tells the
 * three buttons apart by ids looked up by name, so one handler serves both forms. Asking again
 * goes through PermissionRequester. A full grant reports onSuccess, and once Android will show no
 * more rationale, this dialog is swapped for a new one in the settings form. The OK button and the
 * settings link both report onSuccess and close.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.utils.permission.PermissionCallback;
import com.telmelor.lib.utils.permission.PermissionLists;
import com.telmelor.lib.utils.permission.PermissionRequester;
import com.telmelor.lib.utils.prefs.AppPrefs;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

import java.util.List;

public class PermissionDeniedDialog extends Dialog implements View.OnClickListener {

    /**
     * Picks the settings form in onCreate. False keeps the layout's default visibilities.
     */
    private boolean showSettings;
    private Context context;
    private CallBack callback;

    public PermissionDeniedDialog(Context context, boolean showSettings, CallBack callback) {
        this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
        this.context = context;
        setCancelable(false);
        this.showSettings = showSettings;
        this.callback = callback;


    }

    /**
     * Leaves showSettings false and callback null, so the callback uses below check for null.
     */
    PermissionDeniedDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void onClick(View view) {
        int askPermissionViewId = ResUtil.view(context, "cqhy_ask_for_permission_again");
        int settingsViewId = ResUtil.view(context, "cqhy_settings");
        int okBtnId = ResUtil.view(context, "btn_ok");
        if (view.getId() == askPermissionViewId) {
            // Casts the dialog's context to Activity, so the dialog must be built with an Activity
            // or this throws ClassCastException.
            PermissionRequester.with((Activity) context)
                    .permissions(PermissionLists.PHONE,PermissionLists.STORAGE)
                    .callback(new PermissionCallback() {


                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            // A partial grant does nothing and leaves the dialog open for another
                            // try.
                            if (allGranted) {
                                if (callback != null) {
                                    callback.onSuccess("");
                                }
                                cancel();
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions, boolean permanentlyDenied) {
                            // No rationale for any of the permissions means the user chose "don't ask again"
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, "android.permission.READ_PHONE_STATE")
                                    & (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, "android.permission.WRITE_EXTERNAL_STORAGE")
                                    & !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, "android.permission.READ_EXTERNAL_STORAGE"))) {
                                // Replaces this dialog with its settings form and records in
                                // AppPrefs that the settings form was shown. If any of the three still
                                // allows a rationale, nothing happens. The non-short-circuit &
                                // evaluates all three checks, with the same result as &&.
                                PermissionDeniedDialog dialog = new PermissionDeniedDialog(context, true, callback);
                                // The new dialog gets this one's callback, so a later onSuccess
                                // still reaches the first caller.
                                dialog.show();
                                AppPrefs.setDeniedPermanently(context, true);
                                cancel();
                            }

                        }
                    });
        } else if (view.getId() == settingsViewId) {
            // onSuccess fires right after the settings screen opens. It does not wait for the user
            // to return and does not check what was granted.
            PermissionRequester.openAppSettings(context, true);
            if (callback != null) {
                callback.onSuccess("");
            }
            cancel();
        } else if (view.getId() == okBtnId) {
            if (callback != null) {
                callback.onSuccess("");
            }
            // OK reports success in both forms, whatever the permission state.
            cancel();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);//禁止返回键
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(ResUtil.layout(context, "cqhy_permissiontips_denied_dialog"), null);

        // Fixed 350 dp width, with height taken from the content. The view has no parent, so these
        // params set its size.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DeviceUtil.getPixelsFromDp(context, 350), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, params);

        TextView askAgainView = view.findViewById(ResUtil.view(context, "cqhy_ask_for_permission_again"));
        TextView settingsView = view.findViewById(ResUtil.view(context, "cqhy_settings"));


        // Settings form: hides the ask-again link, shows the settings link and replaces the
        // description. findViewById works because setContentView has already run.
        if (showSettings) {
            settingsView.setVisibility(View.VISIBLE);
            askAgainView.setVisibility(View.GONE);
            int descTextViewId = ResUtil.view(context, "tv_des");
            TextView descText = findViewById(descTextViewId);
            descText.setText(ResUtil.string(context, "cqhy_requestpermission_tips_3"));
        }
        // Both links get the listener even when one is GONE, and a gone view takes no clicks.
        settingsView.setOnClickListener(this);
        askAgainView.setOnClickListener(this);
        view.findViewById(ResUtil.view(context, "btn_ok")).setOnClickListener(this);
    }
}
