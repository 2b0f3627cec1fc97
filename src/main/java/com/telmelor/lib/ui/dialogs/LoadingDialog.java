/*
 * A progress dialog with an optional text message, built from a theme, layout and view id looked
 * up by name through ResUtil. Callers either construct it and call show, or use the static
 * helpers, which store the message before the view exists. onCreate then inflates the layout,
 * finds the message view and applies the stored text.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmelor.lib.utils.ResUtil;

/**
 * 进度弹窗
 *
 */
public class LoadingDialog extends Dialog {
    private CharSequence message;
    private Context context;

    public LoadingDialog(Context context) {
        // Uses the HkDialogStyle.Progress theme and starts non-cancelable; showWithCancelable may
        // change that afterwards.
        this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
        this.context = context;
        setCancelable(false);
    }

    public static LoadingDialog show(Context context, CharSequence message) {
        return showWithCancelable(context, message, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(ResUtil.layout(context, "cqhy_progress_dialog"), null);

        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        messageView = contentView.findViewById(ResUtil.view(context, "tv_msg"));
        setMessage(message);
    }

    /**
     * Set in onCreate, which then shows a message stored before. Until then setMessage only stores
     * the message.
     */
    TextView messageView;

    /**
     * The message is stored before show, since messageView only exists once onCreate has run.
     */
    public static LoadingDialog showWithCancelable(Context context, CharSequence message, boolean isCancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);

        dialog.setCancelable(isCancelable);
        dialog.show();
        return dialog;
    }

    LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        // A null or empty message is stored but not applied, so the view keeps whatever text the
        // layout or an earlier call gave it.
        if (!TextUtils.isEmpty(this.message) && messageView != null)
            messageView.setText(this.message);
    }
}
