/*
 * Shows a message with cancel and go buttons, where go opens the given url in a browser and either
 * button closes the dialog. initViews registers this dialog as the click listener on both buttons
 * and stores the go id that onViewClick checks. onReady puts the message into the text view.
 */
package com.telmelor.lib.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telmelor.lib.utils.BrowserUtils;
import com.telmelor.lib.utils.ResUtil;

public class TipsDialog extends BaseDialog implements View.OnClickListener {
    private TextView messageView;
    private String message;
    private String url;
    private int goButtonId;

    public TipsDialog(Context context, String message, String url) {
        super(context);
        this.message = message;
        this.url = url;
    }

    @Override
    public void onViewClick(View view) {
        // Any click other than go, including cancel, only closes the dialog.
        if (view.getId() == goButtonId) {
            BrowserUtils.openUrl(context,url);
        }
        cancel();
    }

    @Override
    protected int getDialogHeight() {
        // Passed to BaseDialog as the dialog height.
        return 200;
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.layout(context, "sdk_tips_dialog");
    }

    @Override
    public void onReady() {
        messageView.setText(message);
    }

    @Override
    public void initViews() {
        messageView = findView(ResUtil.view(context, "tv_msg"));
        int cancelButtonId = ResUtil.view(context, "btn_cancel");
        goButtonId = ResUtil.view(context, "btn_go");
        // Listeners are set here directly, so setClickListeners has nothing to add.
        findView(cancelButtonId).setOnClickListener(this);
        findView(goButtonId).setOnClickListener(this);
    }

    @Override
    public void setClickListeners() {
    }
}
