/*
 * Prompts the user to rate the app in the store. The OK button opens DetailInfo.RATING_STOREURL
 * with an ACTION_VIEW intent, and the OK, cancel and close views all dismiss the dialog. onCreate
 * inflates the layout into contentView before initViews attaches the listeners, and initViews
 * depends on that order.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

/**
 * 前往商店评分提示
 */
public class GoToGoogleDialog extends Dialog implements View.OnClickListener{

	private Context context;
	/**
	 * Assigned in onCreate; initViews searches it for the buttons, so initViews must run after the
	 * layout is inflated.
	 */
	private View contentView;
	private Button okButton, cancelButton;

	public GoToGoogleDialog(Context context) {
		this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
		this.context = context;
	}

	GoToGoogleDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * 初始化布局控件
	 */
	private void initViews() {
		//获取控件ID
		okButton = contentView.findViewById(ResUtil.view(context,"btn_ok") );
		cancelButton = contentView.findViewById(ResUtil.view(context,"btn_cancel") );

		ImageView close = contentView.findViewById(ResUtil.view(context,"iv_close") );

		//设置监听事件
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	/**
	 * 控件点击事件
	 * @param view 控件
	 */
	@Override
	public void onClick(View view) {
		if(view.getId() == ResUtil.view(context,"btn_ok")){
			// A missing handler for the URL or a failed start is caught and printed, so the dialog
			// still reaches cancel().
			try{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(DetailInfo.RATING_STOREURL));
				context.startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// Runs for every registered view, so cancel and close only dismiss, and OK dismisses after
		// it tries to open the store.
		cancel();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(false);
		getWindow().setAttributes(getWindow().getAttributes());
		super.onCreate(savedInstanceState);

		//加载布局
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(ResUtil.layout(context, "cqhy_go_google_dialog"), null);
		// The content is sized at 290 by 270 dp, each converted to pixels for the current screen.
		setContentView(contentView, new ViewGroup.LayoutParams(
				DeviceUtil.getPixelsFromDp(context, 290),
				DeviceUtil.getPixelsFromDp(context, 270)));

		//初始化控件
		initViews();

	}

}
