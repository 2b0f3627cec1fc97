/*
 * Runs SDK start-up when Android creates the process's application. It starts a background lookup
 * of the Google advertising id, loads device data and configs, stores the application in Common,
 * builds the channel API named by LoadConfig.IHK_SDK_API into GameCore.api, and then starts
 * Adjust. Exceptions from loading configs or creating the plugin are printed, and start-up goes on
 * to initAdjust. Because the advertising id is fetched on its own thread, DetailInfo.GOOGLE_ADS_ID
 * may still be unset when later start-up code reads it.
 */
package com.telmelor.lib.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.bean.LoadConfig;
import com.telmelor.lib.bean.PayConfig;
import com.telmelor.lib.callback.AdjustLifecycleCallbacks;
import com.telmelor.lib.callback.ILogicApi;
import com.telmelor.lib.config.ConfigFlags;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.utils.Common;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.ResUtil;
import com.telmelor.lib.utils.device.DeviceUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GameApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes in secondary dex files can be loaded by every later
		// start-up step.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Returns at once; the id is written from another thread some time later.
		loadAdvertisingId();//加载google广告id
		DeviceUtil.loadConfig(this);//加载配置
        //1.保存application
        Common.getInstance().setApplication(this);
		DeviceUtil.initDeviceInfo(getApplicationContext());
		try {
            // Both configs are read before the plugin is created because LoadConfig.IHK_SDK_API
            // names the class to build. An exception here skips the remaining lines of the try,
            // including the GameCore.api assignment.
            LoadConfig.loadConfigJson(this);
            PayConfig.loadConfigJson(this);
			//初始化对应的渠道接口
			GameCore.api = (ILogicApi) Common.newPluginNoParam(LoadConfig.IHK_SDK_API);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Called outside the try, so Adjust is still set up when config loading failed.
        initAdjust();
	}

	/**
	 * Returns without starting Adjust when the sdk_adjust_token string is null or empty. With
	 * ConfigFlags.debug set it uses the sandbox environment and verbose logs; otherwise production
	 * with logs suppressed.
	 */
	private void initAdjust() {
		try {
			String token_adjust = ResUtil.stringValue(this, "sdk_adjust_token");
			if (token_adjust == null || token_adjust.equals(""))
				return;
			String environment = ConfigFlags.debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
			AdjustConfig config = new AdjustConfig(this, token_adjust, environment);
			config.setLogLevel(LogLevel.SUPRESS);
			if (ConfigFlags.debug) {
				config.setLogLevel(LogLevel.VERBOSE);
			}
			String secretId = ResUtil.stringValue(this,"sdk_adjust_secretid");
			String info1 = ResUtil.stringValue(this,"sdk_adjust_info1");
			String info2 = ResUtil.stringValue(this,"sdk_adjust_info2");
			String info3 = ResUtil.stringValue(this,"sdk_adjust_info3");
			String info4 = ResUtil.stringValue(this,"sdk_adjust_info4");
			// The app secret is set only when all five strings are non-empty. Each is parsed as a
			// long, so a non-numeric value throws NumberFormatException; the outer catch prints
			// it, and Adjust.onCreate and the callback registration are then skipped.
			if (secretId!=null&&!secretId.equals("")&&info1!=null&&!info1.equals("")&&info2!=null&&!info2.equals("")
					&&info3!=null&&!info3.equals("")&&info4!=null&&!info4.equals("")){
						config.setAppSecret(Long.parseLong(secretId),Long.parseLong(info1),Long.parseLong(info2),Long.parseLong(info3),Long.parseLong(info4));
			}
			Adjust.onCreate(config);
			// Registered only after Adjust.onCreate has succeeded.
			registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The lookup blocks, hence the new thread. On any of the three caught exceptions, or a null
	 * id, GOOGLE_ADS_ID keeps its earlier value.
	 */
	public void loadAdvertisingId() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameApplication.this.getApplicationContext());
					if (adInfo != null && adInfo.getId() != null) {
						DetailInfo.GOOGLE_ADS_ID = adInfo.getId();
						Logger.d("=================get Google ads id ==="+DetailInfo.GOOGLE_ADS_ID);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
