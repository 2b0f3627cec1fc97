/*
 * Routes a tips-dialog click to PhoneBindDialog.bindMobile, passing the phone and code held by the
 * BindCheckCallback that created it.
 */
package com.telmelor.lib.ui.dialogs;

import android.view.View;

import com.telmelor.lib.callback.DialogListener;

class BindConfirmListener implements DialogListener {
    final BindCheckCallback callback;

    BindConfirmListener(BindCheckCallback checkCallback) {
        callback = checkCallback;
    }

    @Override
    public void onclick(View v) {
        callback.dialog.bindMobile(callback.phone, callback.code);
    }
}
