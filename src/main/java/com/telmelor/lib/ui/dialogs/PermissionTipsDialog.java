/*
 * Shows a non-cancelable permission tips panel, 300 dp wide, with a single OK button. A click is
 * passed to the DialogListener, if one was given, and the dialog then closes.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telmelor.lib.callback.DialogListener;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

public class PermissionTipsDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private DialogListener listener;
    private Button okButton;

    public PermissionTipsDialog(Context context, DialogListener listener) {
        this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
        this.context = context;
        this.listener = listener;
        setCancelable(false);
    }

    PermissionTipsDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Closes on every click, even when there is no listener. The listener receives the clicked
     * view.
     */
    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            this.listener.onclick(view);
        }
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);//禁止返回键
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(ResUtil.layout(context, "cqhy_permissiontips_dialog"), null);
        this.okButton = view.findViewById(ResUtil.view(context, "btn_ok"));
        this.okButton.setOnClickListener(this);
        // The view was inflated without a parent, so this width and the wrap-content height set
        // its size.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DeviceUtil.getPixelsFromDp(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, params);
    }
}
