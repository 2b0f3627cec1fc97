/*
 * Builds the account settings panel on BaseDialog. initViews resolves view ids by name, keeps them
 * in fields and adds a water-wave effect to the rows and the close icon. onViewClick routes each
 * click by comparing the view id with those fields, and onReady fills in the current uid. Bind and
 * switch open their own dialogs and close this one, customer service passes GameCore.roleParams to
 * the SDK and closes, feedback opens without closing, and the close icon only closes.
 */
package com.telmelor.lib.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelor.lib.GameSdk;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.ui.weidgets.caneffect.CanWaterWaveLayout;
import com.telmelor.lib.utils.FbUtil;
import com.telmelor.lib.utils.ResUtil;

public class SettingDialog extends BaseDialog {
    private TextView uidText;
    private ImageView closeIcon;
    private TextView bindLabel;
    private ImageView switchIcon;
    private ImageView customerIcon;
    private LinearLayout bindLayout;
    private LinearLayout switchLayout;
    private LinearLayout customerLayout;
    private LinearLayout feedbackLayout;

    /**
     * These are ids resolved by name in initViews and compared in onViewClick; until initViews
     * runs they hold the int default 0.
     */
    private int bindIconId;
    private int closeIconId;
    private int switchIconId;
    private int customerIconId;
    private int feedbackLayoutId;
    private int bindLayoutId;
    private int switchLayoutId;
    private int customerLayoutId;

    public SettingDialog(Context context) {
        super(context);
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == bindLayoutId) {
            new AccountBindDialog(context).show();
            cancel();
        } else if (id == switchLayoutId) {
            new SwitchAccountDialog(context).show();
            cancel();
        } else if (id == customerLayoutId) {
            GameSdk.getInstance().showCS(GameCore.roleParams);
            cancel();
        } else if (id == feedbackLayoutId) {
            // Feedback is the only row that leaves the settings panel open after its action.
            FbUtil.open();
        } else if (id == closeIconId) {
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getDialogHeight() {
        // Height value passed to BaseDialog, which decides how it is applied.
        return 328;
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.layout(context, "xl_setting_activity");
    }

    @Override
    public void initViews() {
        int userTextId = ResUtil.view(context, "tv_user");
        closeIconId = ResUtil.view(context, "iv_close");
        bindIconId = ResUtil.view(context, "iv_bind");
        switchIconId = ResUtil.view(context, "iv_switch");
        customerIconId = ResUtil.view(context, "iv_customer");

        bindLayoutId = ResUtil.view(context, "ll_bind");
        switchLayoutId = ResUtil.view(context, "ll_switch_accout");
        customerLayoutId = ResUtil.view(context, "ll_customer_service");
        feedbackLayoutId = ResUtil.view(context, "ll_fb");

        uidText = findView(userTextId);
        closeIcon = findView(closeIconId);
        bindLabel = findView(bindIconId);
        switchIcon = findView(switchIconId);
        customerIcon = findView(customerIconId);

        bindLayout = findView(bindLayoutId);
        switchLayout = findView(switchLayoutId);
        customerLayout = findView(customerLayoutId);
        feedbackLayout = findView(feedbackLayoutId);


        // Only the four rows and the close icon get the ripple effect; the icons inside the rows
        // do not.
        CanWaterWaveLayout.Builder.on(bindLayout).create();
        CanWaterWaveLayout.Builder.on(switchLayout).create();
        CanWaterWaveLayout.Builder.on(customerLayout).create();
        CanWaterWaveLayout.Builder.on(feedbackLayout).create();

        CanWaterWaveLayout.Builder.on(closeIcon).create();
    }

    @Override
    public void onReady() {
        // Reads LoginConfig.uid when the dialog becomes ready and does not refresh it while the
        // dialog stays open.
        uidText.setText("Uid:"+LoginConfig.uid);
    }

    /**
     * Listeners go only to the close icon and the four row layouts, matching the five branches in
     * onViewClick.
     */
    @Override
    public void setClickListeners() {
        setClick(closeIcon);
        setClick(bindLayout);
        setClick(switchLayout);
        setClick(customerLayout);
        setClick(feedbackLayout);
    }

}
