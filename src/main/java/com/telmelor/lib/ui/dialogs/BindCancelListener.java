/*
 * Routes a tips-dialog click to PhoneBindDialog.verifyAndBind, reusing the phone and code held by
 * the BindCheckCallback that created it.
 */
package com.telmelor.lib.ui.dialogs;

import android.view.View;

import com.telmelor.lib.callback.DialogListener;

class BindCancelListener implements DialogListener {
    final BindCheckCallback callback;

    BindCancelListener(BindCheckCallback checkCallback) {
        callback = checkCallback;
    }

    @Override
    public void onclick(View v) {
        callback.dialog.verifyAndBind(callback.phone, callback.code);
    }
}
