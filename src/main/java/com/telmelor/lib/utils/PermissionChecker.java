/*
 * True on API 23 and later; false on older releases, where permissions are granted at install.
 */
package com.telmelor.lib.utils;

import android.os.Build;

public class PermissionChecker {

    /**
     * 运行时权限从 Android 6.0 (API 23) 开始需要申请。
     */
    public static boolean isRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
