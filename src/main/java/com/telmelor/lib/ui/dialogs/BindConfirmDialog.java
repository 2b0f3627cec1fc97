/*
 * Confirmation dialog that, when btn_go is pressed, sends the bindParams map given to its
 * constructor to AccountManager.bindVendor with the bind check on. twoButtonMode chooses the
 * buttons: false shows the single btn_ok and hides the ll_two row, while true keeps the layout as
 * inflated. btn_ok and btn_cancel only close the dialog. A successful bind shows a toast and
 * closes it; a failed one shows the server message and leaves it open.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

import java.util.Map;

/**
 * 双按钮的弹窗
 */
public class BindConfirmDialog extends Dialog implements View.OnClickListener {

    private Button okButton, cancelButton;
    private Button goButton;
    private boolean twoButtonMode;
    private LinearLayout buttonLayout;
    private CharSequence message;
    TextView messageView;

    private Context context;
    private Map<String, String> bindParams;

    public BindConfirmDialog(Context context, boolean twoButtonMode, Map<String, String> bindParams) {
        this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
        this.context = context;
        this.twoButtonMode = twoButtonMode;
        this.bindParams = bindParams;
    }

    /**
     * Leaves twoButtonMode false and bindParams null; the public constructor fills both after this
     * runs.
     */
    BindConfirmDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved through ResUtil on each click rather than stored, then compared with
        // the clicked view's id.
        if (id == ResUtil.view(context, "btn_ok") || id == ResUtil.view(context, "btn_cancel")) {
            cancel();
        } else if (id == ResUtil.view(context, "btn_go")) {
            // A local, not a field, so only the callbacks below can close this progress dialog.
            final LoadingDialog loading = LoadingDialog.show(context, "");
            AccountManager.getInstance().bindVendor(context, bindParams, true, new CallBack() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if (loading != null) loading.cancel();
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String successMessage) {
                    if (loading != null) loading.cancel();
                    Toast.makeText(context, "Account successfully bound", Toast.LENGTH_SHORT).show();
                    BindConfirmDialog.this.cancel();
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key does not close this dialog; its buttons and a successful bind do.
        setCancelable(false);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        super.onCreate(savedInstanceState);
        View layout = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                ResUtil.layout(context, "cqhy_bind_dialog"), null);

        messageView = layout.findViewById(ResUtil.view(context,"tv_msg"));
        cancelButton = layout.findViewById(ResUtil.view(context,"btn_cancel"));
        buttonLayout = layout.findViewById(ResUtil.view(context,"ll_two"));
        goButton = layout.findViewById(ResUtil.view(context,"btn_go"));
        okButton = layout.findViewById(ResUtil.view(context,"btn_ok"));

        if (!twoButtonMode){
            okButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        goButton.setOnClickListener(this);

        // Fixed 260 dp width; the height follows the inflated content.
        setContentView(layout,new ViewGroup.LayoutParams(
                DeviceUtil.getPixelsFromDp(context,260),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Takes effect only once onCreate has found messageView; an empty or null message leaves the
     * text as laid out.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (!TextUtils.isEmpty(this.message) && messageView != null) {
            messageView.setText(this.message);
        }
    }

}
