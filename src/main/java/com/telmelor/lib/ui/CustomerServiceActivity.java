/*
 * Shows the customer service web page in a WebView and lets that page upload files. A file request
 * from the page goes through FileChooserChromeClient to openFileChooser, which stores the pending
 * callback and opens a content picker with request code 50000. onActivityResult then answers that
 * callback with the chosen URIs, or null on cancel or error, and clears it. Links containing
 * play.google.com open outside the WebView when isGooglePlayInstalled is true, while other URLs
 * load in place. Page script can reach a JsInterface under the name "android".
 */
package com.telmelor.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmelor.lib.bean.JsInterface;
import com.telmelor.lib.config.UrlConfig;
import com.telmelor.lib.ui.weidgets.CustomWebView;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.ResUtil;

public class CustomerServiceActivity extends Activity {

    /**
     * Pending upload callbacks for the single-URI and URI-array forms; openFileChooser sets them,
     * and onActivityResult answers each once and then nulls it.
     */
    protected ValueCallback<Uri> fileCallback = null;
    protected ValueCallback<Uri[]> fileCallbackArray = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50000 is the request code openFileChooser uses, so other results pass through untouched.
        if (requestCode == 50000) {
            try {
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        // A picker that returns no intent is answered like a cancelled one.
                        onActivityResult(requestCode, RESULT_CANCELED, null);
                        return;
                    } else {
                        // The single-URI form is checked first and gets getData(); the array form
                        // is handled only when it is null.
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(data.getData());
                            fileCallback = null;
                        } else if (fileCallbackArray != null) {

                            Uri[] results = null;
                            try {
                                // Check that the response is a good one
                                if (data.getDataString() != null) {
                                    // A single pick arrives as the data string and is wrapped into
                                    // a one-element array.
                                    results = new Uri[]{Uri.parse(data.getDataString())};
                                } else {
                                    // If there are multiple files selected
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && data.getClipData() != null) {
                                        // A multi-select arrives as clip data instead, e.g. three
                                        // chosen images give an array of three URIs in clip order.
                                        final int numSelectedFiles = data.getClipData().getItemCount();

                                        results = new Uri[numSelectedFiles];
                                        for (int i = 0; i < numSelectedFiles; i++) {
                                            results[i] = data.getClipData().getItemAt(i).getUri();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // results stays null when neither data string nor clip data is
                            // present, or when reading them threw, so the page then receives null.
                            fileCallbackArray.onReceiveValue(results);
                            fileCallbackArray = null;
                        }
                    }
                } else {
                    // A cancelled or failed pick still answers with null, so the page's file
                    // request completes instead of staying pending.
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    } else if (fileCallbackArray != null) {
                        fileCallbackArray.onReceiveValue(null);
                        fileCallbackArray = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.layout(this, "cqhy_customer_service_activity"));

        CustomWebView webView = findViewById(ResUtil.view(this, "webview"));
        webView.setWebChromeClient(new FileChooserChromeClient());
        // Page script reaches this object through the global name "android".
        webView.addJavascriptInterface(new JsInterface(this), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("-------------------" + url);
                try {
                    // The store check runs first; a matching URL is opened by an external app and
                    // true stops the WebView from loading it, while exceptions fall back to the
                    // default handling.
                    if (isGooglePlayInstalled() && url.contains("play.google.com")) {
                        openUrl(url);
                        return true;
                    }
                } catch (Exception e) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        //加载服务器地址的网页
        webView.loadUrl(UrlConfig.CUSTOMERSERVICE);
    }

    private class FileChooserChromeClient extends WebChromeClient {
        // For Android 5.0
        @Override
        public boolean onShowFileChooser
        (WebView
                 view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {

            // Returning true means this activity has taken over filePath and will answer it from
            // onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Callback used for Android 5.0+,
                boolean allowMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
                // Only the array form is used here, so the single-URI callback is passed as null.
                CustomerServiceActivity.this.openFileChooser(null, filePath, allowMultiple);
                return true;
            } else {
                return false;
            }
        }
    }

    protected void openFileChooser(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMsgArray, boolean allowMultiple) {
        try {
            // An earlier unanswered callback is answered with null before being replaced, so it is
            // not dropped.
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = uploadMsg;

            if (fileCallbackArray != null) {
                fileCallbackArray.onReceiveValue(null);
            }
            fileCallbackArray = uploadMsgArray;

            // GET_CONTENT with CATEGORY_OPENABLE asks the picker for items that can be opened as
            // streams.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);

            if (allowMultiple) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Multiple selection is requested only on API 18 and later; older devices get
                    // a single-choice picker.
                    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
            }

            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            startActivityForResult(i, 50000);
        } catch (Exception e) {
            e.printStackTrace();
            // 没有可用的文件选择器时，本次选择按取消回答
            onActivityResult(50000, RESULT_CANCELED, null);
        }
    }

    /**
     * The system picks which app handles the VIEW intent; NEW_TASK starts it in a separate task.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * True only when the package com.android.vending exists and its label is neither null nor
     * "Market"; a missing package gives false.
     */
    public boolean isGooglePlayInstalled() {
        final PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = packageManager
                    .getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo
                    .loadLabel(packageManager);
            app_installed = (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;

    }


}
