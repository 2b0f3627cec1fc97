/*
 * Exposes two annotated methods to JavaScript in a WebView. One finishes the activity it holds.
 * The other returns a device information string built from that activity and the shared role
 * parameters.
 */
package com.telmelor.lib.bean;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.device.DeviceUtil;

public class JsInterface {

    /**
     * The same activity is finished by closeCstsev and passed to DeviceUtil.
     */
    private Activity mActivity;

    public JsInterface(Activity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void closeCstsev() {
        Logger.d("========================closewebview=============");
        mActivity.finish();

    }

    @JavascriptInterface
    public String deviceInfo() {
        String deviceInfo=DeviceUtil.getCustomerServiceInfo(mActivity, GameCore.roleParams);
        Logger.d("===================deviceInfo"+deviceInfo);

        return deviceInfo;
    }
}
