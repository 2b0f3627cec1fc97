/*
 * Shows a confirm dialog that cannot be dismissed by the back key. It reports the choice through a
 * CallBack, with onSuccess("") for yes and onFailure(-1, "") for cancel, and then closes.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

/**
 * 退出提示弹出框
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

	private Context context;
	/**
	 * Set only by the (Context, CallBack) constructor; the theme-only constructor leaves it null,
	 * so clicks require the first constructor.
	 */
	private CallBack callback;

	public ExitDialog(Context context, CallBack callBack) {
		this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
		this.context = context;
		this.callback = callBack;
	}

	public ExitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * 按钮点击事件
	 * @param view 控件对象
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Button ids are resolved by name on each click. A view that matches neither id still
		// reaches cancel() below.
		if (id == ResUtil.view(context, "btn_yes")) {
			callback.onSuccess("");
		} else if(id == ResUtil.view(context, "btn_cancel")){
			callback.onFailure(-1, "");
		}
		cancel();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(false);
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(ResUtil.layout(context,"cqhy_exit_dialog" ), null);

		//设置监听事件
		View yesButton = layout.findViewById(ResUtil.view(context, "btn_yes"));
		View cancelButton = layout.findViewById(ResUtil.view(context, "btn_cancel"));
		yesButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Width is fixed at 290 dp converted to pixels, and height wraps the inflated layout.
		setContentView(layout, new ViewGroup.LayoutParams(
				DeviceUtil.getPixelsFromDp(context, 290),
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

}
