/*
 * Groups passed as varargs to PermissionRequester.permissions and isGranted; STORAGE asks for both
 * read and write.
 */
package com.telmelor.lib.utils.permission;

import android.Manifest;

/**
 * SDK 申请的权限组。
 */
public class PermissionLists {
    public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
}
