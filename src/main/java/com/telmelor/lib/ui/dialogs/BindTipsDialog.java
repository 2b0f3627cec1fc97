/*
 * Shows a non-cancelable message dialog, 260dp wide. In mode 0 it shows a general bind tip; in
 * mode 1 it formats a string that names an account type. The public constructors chain through the
 * theme constructor and then record the context, mode and name. onCreate reads mode and bindName,
 * so both must be set before the dialog is first shown. Every button closes the dialog, and only a
 * btn_go click is first passed to the registered DialogListener.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelor.lib.callback.DialogListener;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

public class BindTipsDialog extends Dialog implements android.view.View.OnClickListener {
    TextView messageText;
    private Button cancelButton;
    private LinearLayout buttonLayout;
    private Button goButton;
    private Button okButton;
    private Context context;
    /**
     * 0 selects the default cqhy_bind_tips text and 1 selects cqhy_bindenable formatted with
     * bindName; any other value behaves like 0.
     */
    private int mode = 0;
    /**
     * Stays empty unless given; it is only read as the format argument when mode is 1.
     */
    private String bindName = "";

    private DialogListener listener;

    public BindTipsDialog(Context context) {
        this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
        this.context = context;
        mode = 0;
    }

    public BindTipsDialog(Context context, int mode, String name) {
        this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
        this.context = context;
        this.mode = mode;
        this.bindName = name;
    }

    /**
     * Package-private theme constructor that both public constructors chain through; called
     * directly it leaves mode at 0 and bindName empty.
     */
    BindTipsDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * The btn_go id is looked up by name on each click. Ok and cancel clicks skip the listener but
     * still close, and with no listener set, go also just closes.
     */
    public void onClick(View v) {
        if (v.getId() == ResUtil.view(context, "btn_go")) {
            if (listener != null) {
                listener.onclick(v);
            }
        }
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelable off, back press and outside touches do not dismiss it, so only the three
        // buttons close the dialog.
        setCancelable(false);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(ResUtil.layout(context, "cqhy_bind_dialog"), null);
        messageText = layout.findViewById(ResUtil.view(context, "tv_msg"));
        cancelButton = layout.findViewById(ResUtil.view(context, "btn_cancel"));
        buttonLayout = layout.findViewById(ResUtil.view(context, "ll_two"));
        goButton = layout.findViewById(ResUtil.view(context, "btn_go"));
        okButton = layout.findViewById(ResUtil.view(context, "btn_ok"));

        // For example, mode 1 with name "Google" replaces the default tip with cqhy_bindenable and
        // puts "Google" into its format placeholder.
        String message = ResUtil.stringValue(context,"cqhy_bind_tips");
        if(mode==1){
            int resId = ResUtil.string(context, "cqhy_bindenable");
            message = context.getResources().getString(resId,bindName);
        }

        // Parsed as HTML so the string resources can carry markup.
        messageText.setText(Html.fromHtml(message));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
        // The width is 260dp converted to pixels for this screen, and the height wraps the text.
        setContentView(layout, new ViewGroup.LayoutParams(DeviceUtil.getPixelsFromDp(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
