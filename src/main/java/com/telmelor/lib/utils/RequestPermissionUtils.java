/*
 * Makes sure the phone and storage permission groups are granted before the caller continues,
 * reporting through a CallBack. On the first attempt a PermissionTipsDialog explains the request
 * and the system prompt follows its click; later calls go straight to the prompt, and AppPrefs
 * remembers which case applies. After a denial, the rationale flags of three Android permissions
 * decide whether a PermissionDeniedDialog is shown, and a second AppPrefs flag limits the final
 * dialog to one showing. When no request is needed, because the check is not required or
 * everything is granted, success is reported at once.
 */
package com.telmelor.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.callback.DialogListener;
import com.telmelor.lib.ui.dialogs.PermissionDeniedDialog;
import com.telmelor.lib.ui.dialogs.PermissionTipsDialog;
import com.telmelor.lib.utils.permission.PermissionCallback;
import com.telmelor.lib.utils.permission.PermissionLists;
import com.telmelor.lib.utils.permission.PermissionRequester;
import com.telmelor.lib.utils.prefs.AppPrefs;

import java.util.List;

public class RequestPermissionUtils {


    /**
     * The callback hears back either directly through onSuccess or through a
     * PermissionDeniedDialog's result, which may be onSuccess or onFailure.
     */
    public static void requestPermission(final Activity activity, final CallBack callback) {

        if (PermissionChecker.isRequired()) {
            final String[] phone_permission = PermissionLists.PHONE;
            final String[] storage_permission = PermissionLists.STORAGE;
            // The non-short-circuit | evaluates both isGranted checks; if either group is missing,
            // both groups are requested together.
            if (!PermissionRequester.isGranted(activity, phone_permission)|
                    !PermissionRequester.isGranted(activity, storage_permission)
            ) {

                // The flag is set only inside the tips dialog's click handler below, before the
                // request is made.
                final boolean has_requested = AppPrefs.hasRequestedPermission(activity);
                if (!has_requested) {
                    new PermissionTipsDialog(activity, new DialogListener() {
                        @Override
                        public void onclick(View v) {
                            AppPrefs.setRequestedPermission(activity, true);
                            PermissionRequester.with(activity)
                                    .permissions(phone_permission, storage_permission)
                                    .callback(new PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permission, boolean all) {
                                            // A partial grant does nothing here; the caller gets
                                            // onSuccess only when every requested permission is
                                            // granted.
                                            if (all) {
                                                callback.onSuccess("");
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> permission, boolean never) {
                                            // After a denial, shouldShowRequestPermissionRationale
                                            // is true for a permission the user refused but can
                                            // still be asked for, and false once it was refused
                                            // with do not ask again.
                                            boolean phone_bool = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
                                            boolean write_bool = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            boolean read_bool = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                                            // never_asked holds the AppPrefs flag recording that
                                            // the final denial dialog has already been shown.
                                            boolean never_asked = AppPrefs.hasDeniedPermanently(activity);
                                            //如果弹出提示框之后，用户仍然拒绝，则需要再次提示用户，获取权限
                                            if (phone_bool | write_bool | read_bool) {
                                                // Passed false in the branch where at least one
                                                // permission can still be prompted for; the dialog's
                                                // result goes straight to the caller.
                                                new PermissionDeniedDialog(activity, false, new CallBack() {
                                                    @Override
                                                    public void onFailure(int code, String msg) {
                                                        callback.onFailure(code, msg);
                                                    }

                                                    @Override
                                                    public void onSuccess(String msg) {
                                                        callback.onSuccess("");
                                                    }
                                                }).show();
                                            } else {
                                                // In this else branch the three rationale flags are
                                                // already false, so only never_asked matters: when
                                                // it is unset the dialog opens with true and the
                                                // flag is stored, so it appears once; when it is
                                                // set, nothing further happens in this first-request
                                                // path.
                                                if (!write_bool&&!read_bool&&!phone_bool && !never_asked) {
                                                    new PermissionDeniedDialog(activity, true, new CallBack() {
                                                        @Override
                                                        public void onFailure(int code, String msg) {
                                                            callback.onFailure(code, msg);
                                                        }

                                                        @Override
                                                        public void onSuccess(String msg) {
                                                            callback.onSuccess("");
                                                        }
                                                    }).show();
                                                    // Stored right after show() returns rather than when
                                                    // the dialog closes, so a later denial skips this
                                                    // dialog even if it was dismissed.
                                                    AppPrefs.setDeniedPermanently(activity, true);
                                                }
                                            }
                                        }
                                    });
                        }
                    }).show();
                } else {
                    // Repeat path: the same request and denial handling as above, without the tips
                    // dialog.
                    PermissionRequester.with(activity)
                            .permissions(phone_permission, storage_permission)
                            .callback(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permission, boolean all) {
                                    if (all) {
                                        callback.onSuccess("");
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permission, boolean never) {
                                    boolean phone_bool = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
                                    boolean write_bool = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    boolean read_bool = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                                    boolean never_asked = AppPrefs.hasDeniedPermanently(activity);
                                    if (phone_bool | write_bool | read_bool) {
                                        new PermissionDeniedDialog(activity, false, new CallBack() {
                                            @Override
                                            public void onFailure(int code, String msg) {
                                                callback.onFailure(code, msg);
                                            }

                                            @Override
                                            public void onSuccess(String msg) {
                                                callback.onSuccess("");
                                            }
                                        }).show();
                                    } else {
                                        // Example: a later call denied with do not ask again
                                        // leaves all three flags false; the first time never_asked
                                        // is false, so the dialog shows and the flag is stored,
                                        // and every time after that the else branch reports
                                        // success.
                                        if (!write_bool&&!read_bool&&!phone_bool && !never_asked) {
                                            new PermissionDeniedDialog(activity, true, new CallBack() {
                                                @Override
                                                public void onFailure(int code, String msg) {
                                                    // Unlike the other paths, this forwards the code
                                                    // with an empty message.
                                                    callback.onFailure(code, "");
                                                }

                                                @Override
                                                public void onSuccess(String msg) {
                                                    callback.onSuccess("");
                                                }
                                            }).show();
                                            AppPrefs.setDeniedPermanently(activity, true);
                                        } else {
                                            // Unlike the first-request path, reaching here still
                                            // reports success to the caller even though
                                            // permissions were refused.
                                            callback.onSuccess("");
                                        }
                                    }

                                }
                            });
                }
            } else {
                // Both groups are already granted.
                callback.onSuccess("");
            }
        } else {
            // When PermissionChecker.isRequired() is false, no runtime request is made and the
            // caller proceeds.
            callback.onSuccess("");
        }
    }


}
