/*
 * Opens DetailInfo.FB_URL in a browser, with GameCore's current Activity as the Context.
 */
package com.telmelor.lib.utils;

import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.core.GameCore;

/**
 * 反馈：打开服务器下发的 Facebook 粉丝页（DetailInfo.FB_URL）。
 */
public class FbUtil {

    public static void open() {
        BrowserUtils.openUrl(GameCore.mActivity, DetailInfo.FB_URL);
    }
}
