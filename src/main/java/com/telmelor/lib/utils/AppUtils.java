/*
 * Finishes GameCore's Activity if one is set, then kills this process in both cases.
 */
package com.telmelor.lib.utils;

import android.os.Process;

import com.telmelor.lib.core.GameCore;

public class AppUtils {

    /**
     * 关闭游戏界面并结束进程（维护公告的退出按钮）。
     */
    public static void exitApp() {
        if (GameCore.mActivity != null) {
            GameCore.mActivity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
