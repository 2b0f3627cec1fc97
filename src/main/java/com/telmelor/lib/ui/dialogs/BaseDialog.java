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

/**
 * Base for SDK dialogs. onCreate inflates getLayoutId(), sizes the window 300 dp wide by
 * getDialogHeight() dp, then calls initViews, setClickListeners and onReady in that order.
 */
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

	/**
	 * Each dialog overrides getDialogHeight or getWidth; both give the height in dp.
	 */
	protected int getDialogHeight() {
		return getWidth();
	}

	protected int getWidth() {
		return getDialogHeight();
	}

	public abstract void initViews();

	public void setClickListeners() {
		initListeners();
		bindClicks();
		bindClickListeners();
		applyRippleEffects();
	}

	public void initListeners() {
	}

	public void bindClicks() {
	}

	public void bindClickListeners() {
	}

	public void applyRippleEffects() {
	}

	public void onReady() {
		initData();
		loadData();
	}

	public void initData() {
	}

	public void loadData() {
	}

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

	public <E extends View> void bindClick(E view) {
		setClick(view);
	}

	public <E extends View> void addClickListener(E view) {
		setClick(view);
	}

	public <E extends View> void setClickListener(E view) {
		setClick(view);
	}


	@Override
	public void onClick(View v) {
		onClick2(v);
	}

	public void onClick2(View view) {
		onViewClick(view);
		handleClick(view);
	}

	public void onViewClick(View view) {
	}

	public void handleClick(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must exist before initViews, since findView reads it.
		views = new SparseArray<View>();
		super.onCreate(savedInstanceState);
		contentView = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						getLayoutId(), null);
		setContentView(contentView,
				new ViewGroup.LayoutParams(DeviceUtil.getPixelsFromDp(context,300),
						DeviceUtil.getPixelsFromDp(context,getDialogHeight())));
		// Subclasses that call setCancelable(false) later in their own setup override this.
		setCancelable(true);
		initViews();
		setClickListeners();
		onReady();
	}


}
