/*
 * Collects permissions through a fluent builder; callback then asks the system only for those not
 * yet granted, using a headless Fragment added to the Activity. The Fragment makes the request in
 * onCreate and gets the answer in onRequestPermissionsResult. It then removes itself and splits
 * the answer into granted and denied lists for the callback. callback must be the last call, since
 * it reads the list the builder collected.
 */
package com.telmelor.lib.utils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请运行时权限：PermissionRequester.with(activity).permissions(...).callback(...)。
 * 结果由一个不带界面的 Fragment 接收，再交给 PermissionCallback。
 */
public class PermissionRequester {

    static final String TAG = "hk_permission_request";
    /**
     * Checked in onRequestPermissionsResult so that answers to other requests are ignored.
     */
    private static final int REQUEST_CODE = 51000;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    /**
     * Duplicates are kept: passing one group twice lists its permissions twice, and onGranted then
     * receives both copies.
     */
    public PermissionRequester permissions(String[]... groups) {
        for (String[] group : groups) {
            for (String permission : group) {
                permissions.add(permission);
            }
        }
        return this;
    }

    /**
     * 全部已授权时直接回调 onGranted，否则向系统申请未授权的权限。
     */
    public void callback(PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtil.hasPermission(activity, permission)) {
                denied.add(permission);
            }
        }
        // An empty list also ends here, so a call with no permissions answers onGranted with an
        // empty list and true, without any Fragment.
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.requested = denied.toArray(new String[0]);
        // commitAllowingStateLoss does not throw after the Activity has saved its state.
        // executePendingTransactions adds the Fragment now, so its onCreate, which reads callback
        // and requested, runs before this method returns.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
    }

    public static boolean isGranted(Context context, String[]... groups) {
        for (String[] group : groups) {
            for (String permission : group) {
                if (!PermissionUtil.hasPermission(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 打开本应用的系统设置页。
     */
    public static void openAppSettings(Context context, boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        String[] requested;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(requested, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            // Becomes true if any denied permission has no rationale; for example, STORAGE denied
            // with a rationale and PHONE denied without one gives true.
            boolean never = false;
            // grantResults pairs with permissions by index. An interrupted request brings empty
            // arrays, which reach onGranted with an empty list and true.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    never |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.onGranted(granted, true);
            } else {
                if (!granted.isEmpty()) {
                    callback.onGranted(granted, false);
                }
                callback.onDenied(denied, never);
            }
        }
    }
}
