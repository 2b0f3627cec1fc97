/*
 * Shows the page at DetailInfo.PP_URL in a web view inside a full-width dialog, with a loading
 * dialog on top until the page finishes. PolicyWebViewClient closes the loading dialog and shows
 * the close button in onPageFinished. Clicking that button cancels this dialog, and cancel also
 * dismisses the loading dialog, so it does not stay open if the page never finished.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.ui.weidgets.PrivecyPolicyWebView;
import com.telmelor.lib.utils.ResUtil;

/**
 * 隐私协议弹窗
 *
 */
public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private int closeButtonId;
	private Button closeButton;
	/**
	 * Created and shown in onCreate; onPageFinished and cancel both dismiss it, so it closes
	 * whichever of them runs first.
	 */
	private LoadingDialog loadingDialog;

	public PrivacyPolicyDialog(Context context) {
		this(context, ResUtil.style(context, "HkDialogStyle.Progress"));
		this.context = context;
	}

	PrivacyPolicyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	public void cancel() {
		super.cancel();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		// The window settings are applied before super.onCreate and before the content view is
		// set.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0); // 如果布局为match_parent，仍然不是全屏，可能windows有自带默认padding
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(windowParams);

		super.onCreate(savedInstanceState);

		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mInflater.inflate(ResUtil.layout(context, "cqhy_privacy_policy_dialog"), null);

		setContentView(contentView,
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		int webviewId = ResUtil.view(context, "webview");
		closeButtonId = ResUtil.view(context, "btn_close");

		PrivecyPolicyWebView webView = contentView.findViewById(webviewId);
		closeButton = contentView.findViewById(closeButtonId);
		closeButton.setOnClickListener(this);
		webView.loadUrl(DetailInfo.PP_URL);
		webView.setWebViewClient(new PolicyWebViewClient());
		// This shows the loading dialog over the policy dialog while the page loads.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
	}

	private class PolicyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// This is the only place in the shown code that makes the close button visible, so the
			// user can close the dialog only after a page finishes.
			closeButton.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning the default result lets the web view load each link itself instead of
			// passing it to another app.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
