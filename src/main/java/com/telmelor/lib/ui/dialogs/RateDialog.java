/*
 * Shows a rating prompt. Its OK button opens GoToGoogleDialog, and all three buttons close this
 * dialog. Creating the dialog also records in AppPrefs that the user has rated, before any choice
 * is made. Views are looked up with the dialog's findViewById only after setContentView has
 * installed the inflated layout.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelor.lib.ui.titratingbar.TitRatingBar;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;
import com.telmelor.lib.utils.prefs.AppPrefs;

/**
 * 评价
 *  */
public class RateDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private TitRatingBar ratingBar;
	private LinearLayout bgLayout;
	private TextView titleView, descView;
	private Button okButton, cancelButton;
	/**
	 * Resolved once in initViews; onClick compares against okId only, so cancel and close both
	 * just dismiss.
	 */
	private int okId, cancelId, closeId;
	private String rateText;

	public RateDialog(Context context) {
		this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
		this.context = context;
	}

	RateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * 初始化布局控件
	 */
	private void initViews() {
		//获取资源ID
		okId = ResUtil.view(context ,"btn_ok");
		cancelId = ResUtil.view(context ,"btn_cancel");
		closeId = ResUtil.view(context, "iv_close");
		rateText = context.getResources().getString(ResUtil.string(context, "cqhy_rate_our_app"));

		//获取控件ID
		ratingBar = findViewById(ResUtil.view(context, "tit_ratingbar"));
		okButton = findViewById(okId);
		cancelButton = findViewById(cancelId);
		bgLayout = findViewById(ResUtil.view(context, "ll_bg"));
		titleView = findViewById(ResUtil.view(context, "tv_title"));
		descView = findViewById(ResUtil.view(context, "tv_des"));
		ImageView close = findViewById(closeId);

		//设置监听事件
		close.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}


	//点击事件
	@Override
	public void onClick(View v) {
		// OK hands over to the store prompt first, and then this dialog is cancelled like every
		// other click.
		if(v.getId() == okId){
			GoToGoogleDialog goToGoogleDialog = new GoToGoogleDialog(context);
			goToGoogleDialog.show();
		}
		cancel();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(false);
		getWindow().setAttributes(getWindow().getAttributes());
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				ResUtil.layout(context,"cqhy_evaluation_dialog" ), null);
		// The content is sized at 300 by 250 dp, converted to pixels.
		setContentView(layout, new ViewGroup.LayoutParams(
				DeviceUtil.getPixelsFromDp(context, 300),
				DeviceUtil.getPixelsFromDp(context, 250)));

		//初始化控件
		initViews();

		// Set on every creation, before the user chooses anything, so even closing or cancelling
		// still marks the app as rated.
		AppPrefs.setRated(context, true);
	}

}
