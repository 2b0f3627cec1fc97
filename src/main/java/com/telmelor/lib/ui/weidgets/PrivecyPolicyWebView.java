/*
 * A WebView that switches on JavaScript when inflated; unlike CustomWebView, it leaves DOM storage
 * at the platform default.
 */
package com.telmelor.lib.ui.weidgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 隐私政策页面的 WebView，开启 JavaScript。
 */
public class PrivecyPolicyWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public PrivecyPolicyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
