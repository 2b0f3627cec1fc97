/*
 * Shows a non-cancelable card with an icon loaded by Glide, a name, a description and a code, plus
 * buttons to open a link, call GameSdk.showCS and optionally close. The Activity constructor
 * stores the content, and onCreate inflates the layout at 310 by 320 dp. bindViews then looks up
 * views by resource name and wires the listeners, and loadContent fills them. onClick compares the
 * clicked view's id with the ids bindViews stored, so bindViews must run before any click is
 * handled.
 */
package com.telmelor.lib.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telmelor.lib.GameSdk;
import com.telmelor.lib.bean.RoleParams;
import com.telmelor.lib.utils.BrowserUtils;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;

/**
 * 展示游戏图标、名称、描述和代码的弹窗
 *
 */
public class RoleInfoDialog extends Dialog implements View.OnClickListener {
	private Button copyButton, goButton, serverButton;
	private ImageView closeButtonView, iconView;
	private TextView gameNameView, descView, codeView;
	/**
	 * Resource ids resolved in bindViews; onClick matches clicked views against them.
	 */
	private int iconId, gameNameId, descId, codeId, copyId, goId, serverId, closeId;
	private View contentView;
	private Context context;
	private String iconUrl, gameName, description, url, code;
	/**
	 * The close icon is made visible only when this is 1; otherwise it keeps the visibility set by
	 * the layout.
	 */
	private int showCloseFlag;
	/**
	 * Fetched on the first long press and reused afterwards.
	 */
	private ClipboardManager clipboard;

	/**
	 * Used on its own, this constructor leaves iconUrl, gameName, description, url and code null,
	 * so loadContent has nothing to show.
	 */
	public RoleInfoDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		setCancelable(false);
	}

	/**
	 * url is what the go button opens with BrowserUtils.openUrl. code is the text shown in
	 * codeView and copied to the clipboard on long press.
	 */
	public RoleInfoDialog(Activity activity, String description, String url, String code, String iconUrl, String gameName, int showCloseFlag) {
		this(activity, ResUtil.style(activity, "HkDialogStyle.Progress"));
		this.context = activity;
		setCancelable(false);

		this.description = description;
		this.url = url;
		this.code = code;
		this.gameName = gameName;
		this.iconUrl = iconUrl;
		this.showCloseFlag = showCloseFlag;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Copying is done by long-pressing codeView; the copy button's clicks reach this method
		// but match none of these ids.
		if (viewId == goId) {
			BrowserUtils.openUrl(context, url);
		}
		if (viewId == closeId) {
			this.cancel();
		}
		if (viewId == serverId) {
			// An empty RoleParams is passed, so showCS receives no role details.
			RoleParams roleInfo = new RoleParams();
			GameSdk.getInstance().showCS(roleInfo);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);

		final WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setAttributes(params);
		super.onCreate(savedInstanceState);

		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(ResUtil.layout(context, "sdk_popu_dialog"), null);
		// The content size is fixed at 310 by 320 dp, converted to pixels for the screen's
		// density.
		setContentView(contentView,
				new ViewGroup.LayoutParams(DeviceUtil.getPixelsFromDp(context, 310), DeviceUtil.getPixelsFromDp(context, 320)));

		bindViews();
		loadContent();
	}

	private void bindViews() {
		closeId = ResUtil.view(context, "iv_close");
		iconId = ResUtil.view(context, "iv_icon");
		gameNameId = ResUtil.view(context, "tv_gamename");
		descId = ResUtil.view(context, "tv_des");
		codeId = ResUtil.view(context, "tv_code");
		copyId = ResUtil.view(context, "btn_copy");
		goId = ResUtil.view(context, "btn_go");
		serverId = ResUtil.view(context, "btn_server");

		closeButtonView = contentView.findViewById(closeId);
		iconView = contentView.findViewById(iconId);
		gameNameView = contentView.findViewById(gameNameId);
		descView = contentView.findViewById(descId);
		codeView = contentView.findViewById(codeId);
		copyButton = contentView.findViewById(copyId);
		goButton = contentView.findViewById(goId);
		serverButton = contentView.findViewById(serverId);

		goButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		closeButtonView.setOnClickListener(this);
		serverButton.setOnClickListener(this);

		codeView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (clipboard == null) {
					clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				}
				// The clip label is fixed text; only code is copied.
				ClipData clipData = ClipData.newPlainText("simple text", code);
				clipboard.setPrimaryClip(clipData);
				Toast.makeText(context, "success", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unconsumed, so the view's own long-click
				// handling can still run.
				return false;
			}
		});
	}

	private void loadContent() {
		// Both listener methods only log and return false, so Glide still handles the failure or
		// puts the drawable into iconView itself.
		Glide.with(context).load(iconUrl).listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
										boolean isFirstResource) {
				Logger.d("============================fail-------------");
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
										   DataSource dataSource, boolean isFirstResource) {
				Logger.d("============================onResourceReady-------------");
				return false;
			}
		}).into(iconView);
		gameNameView.setText(gameName);
		descView.setText(description);
		codeView.setText(code);

		// Any value other than 1 leaves the close icon as the layout defines it.
		if (showCloseFlag == 1) {
			closeButtonView.setVisibility(View.VISIBLE);
		}
	}
}
