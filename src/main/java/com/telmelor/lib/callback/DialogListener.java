/*
 * Single-method click listener that receives the View that was clicked.
 */
package com.telmelor.lib.callback;

import android.view.View;

public interface DialogListener {
    /**
     * 点击监听器
     */
    void onclick(View v);
}
