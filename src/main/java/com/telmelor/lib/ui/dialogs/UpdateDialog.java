/*
 * Shows a non-cancelable update prompt with the HTML text from DetailInfo.UPDATE_MSG and reports
 * the choice through CallBack. Yes always opens DetailInfo.UPDATE_URL in an external viewer. When
 * UPDATE_CODE is 1 it also reports success and closes; otherwise the dialog stays open. Cancel
 * reports failure with code -1 and closes, and it is only made visible here when UPDATE_CODE is 1.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
    private Context context;
    private CallBack callback;
    public UpdateDialog(Context context,CallBack callback) {
        this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
        this.context = context;
        this.callback = callback;

    }
    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // The callback constructor chains through here, so every construction path starts with
        // back press disabled.
        this.setCancelable(false);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.view(context, "btn_yes")) {
            openUpdateUrl();
            // Only when UPDATE_CODE is 1 does yes also report success and close; for other codes
            // the prompt stays up after the url opens.
            if(DetailInfo.UPDATE_CODE == 1){
                callback.onSuccess("");
                cancel();
            }
        } else if (id == ResUtil.view(context, "btn_cancel")) {
            callback.onFailure(-1,"");
            cancel();
        }
    }

    private void openUpdateUrl() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(DetailInfo.UPDATE_URL));
        context.startActivity(intent);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(ResUtil.layout(context, "cqhy_updata_dialog"), null);
        // The content is 350dp wide in pixels, and its height wraps the message.
        setContentView(layout, new ViewGroup.LayoutParams(DeviceUtil.getPixelsFromDp(context, 350), ViewGroup.LayoutParams.WRAP_CONTENT));
        Button sureButton = layout.findViewById(ResUtil.view(context, "btn_yes"));
        Button cancelButton = layout.findViewById(ResUtil.view(context, "btn_cancel"));
        TextView tvMsg = layout.findViewById(ResUtil.view(context, "tv_msg"));
        // API 24 and above use fromHtml with legacy mode; older versions use the one-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMsg.setText(Html.fromHtml(DetailInfo.UPDATE_MSG, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvMsg.setText(Html.fromHtml(DetailInfo.UPDATE_MSG));
        }
        // Cancel is only made visible when UPDATE_CODE is 1; for other codes its visibility is
        // whatever the layout sets.
        if(DetailInfo.UPDATE_CODE ==1){
            cancelButton.setVisibility(View.VISIBLE);
        }

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }
}
