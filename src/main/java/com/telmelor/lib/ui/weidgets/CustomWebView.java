/*
 * A WebView that switches on JavaScript and DOM storage in its constructor, so every page loaded
 * in it from an inflated layout can run scripts and use localStorage.
 */
package com.telmelor.lib.ui.weidgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 客服页面的 WebView：开启 JavaScript 和 DOM 存储，页面通过 JsInterface 与 SDK 交互。
 */
public class CustomWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
