/*
 * Base for dialogs that build their content from one layout resource and send every click to
 * onViewClick. onCreate inflates getLayoutId() and sizes the window to 300 dp wide by
 * getDialogHeight() dp high. It then calls initViews, setClickListeners and onReady in that order,
 * so subclasses look up views first, wire clicks second and start their logic last.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	protected Context context;
	public BaseDialog(Context context) {
		this(context,ResUtil.style(context, "HkDialogStyle.Progress"));
		this.context = context;
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private SparseArray<View> views;
	protected View contentView;

	protected abstract int getLayoutId();

	protected abstract int getDialogHeight();

	public abstract void initViews();

	public abstract void setClickListeners();

	public abstract void onReady();

	@SuppressWarnings("unchecked")
	public <E extends View> E findView(int id) {
		View view = views.get(id);
		if (null == view) {
			view = contentView.findViewById(id);
			views.put(id, view);
		}
		return (E) view;
	}

	public <E extends View> void setClick(E view) {
		view.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	public abstract void onViewClick(View view);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		views = new SparseArray<View>();
		super.onCreate(savedInstanceState);
		contentView = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						getLayoutId(), null);
		setContentView(contentView,
				new ViewGroup.LayoutParams(DeviceUtil.getPixelsFromDp(context,300),
						DeviceUtil.getPixelsFromDp(context,getDialogHeight())));
		setCancelable(true);
		initViews();
		setClickListeners();
		onReady();
	}


}
