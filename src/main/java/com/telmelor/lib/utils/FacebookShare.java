/*
 * Shares either a downloaded image or a link to Facebook from an Activity, based on
 * DetailInfo.SHARE_TYPE. share stores the caller's CallBack and makes sure a login has been
 * requested when there is no access token. It then runs initShareDialog before prepareShare. That
 * order is needed because prepareShare ends in doShare, which reads the canShare and shareDialog
 * values that initShareDialog sets. doShare uses the share dialog when it can show. Otherwise it
 * posts directly through ShareApi if the token has publish_actions, or it asks for a login and
 * runs the sequence again. All state is static, so each share call replaces the callback, dialog
 * and bitmap of the call before it.
 */
package com.telmelor.lib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.telmelor.lib.login.LoginCallback;
import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.http.HttpClient;
import com.telmelor.lib.ui.dialogs.LoadingDialog;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class FacebookShare {

    /**
     * Created again on each initShareDialog; its results are passed to callBack, not to
     * shareCallback.
     */
    private static ShareDialog shareDialog;
    /**
     * Last decoded logo, kept between calls; a failed download reuses it, or null on the first
     * attempt.
     */
    private static Bitmap shareBitmap;
    /**
     * Set in initShareDialog only for "img" or "url"; any other type keeps the previous value.
     */
    private static boolean canShare;
    private static LoadingDialog loadingDialog;
    private static CallBack callBack;
    /**
     * Used only for direct ShareApi posts; its results show alerts and never reach callBack.
     */
    private static FacebookCallback<Sharer.Result> shareCallback;

    private static void prepareShare(final Activity activity) {
        // A null or empty type returns before any dialog is shown, so callBack is never called.
        if (DetailInfo.SHARE_TYPE == null || DetailInfo.SHARE_TYPE.equals("")){
            return;
        }else {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
        }

        // "img" needs a non-empty SHARE_LOGO and "url" needs a non-empty SHARE_URL; any other
        // combination only cancels the loading dialog and shares nothing.
        if (DetailInfo.SHARE_TYPE.equals("img") && DetailInfo.SHARE_LOGO != null && !DetailInfo.SHARE_LOGO.equals("")){
            HttpClient.downloadBytes(DetailInfo.SHARE_LOGO, new HttpClient.BytesCallback() {
                @Override
                public void onSuccess(final byte[] bytes) throws Exception {
                    // Switches to the UI thread because the loading dialog and share dialog are
                    // touched in run.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null){
                                loadingDialog.cancel();
                            }
                            // decodeByteArray returns null for bytes it cannot decode; doShare
                            // then shows nothing in the dialog branch.
                            shareBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            doShare(activity, shareBitmap, 1);
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null){
                                loadingDialog.cancel();
                            }
                            // Shares whatever shareBitmap held from an earlier success, which is
                            // null on the first attempt.
                            doShare(activity, shareBitmap, 1);
                        }
                    });
                }
            });
        }else if (DetailInfo.SHARE_TYPE.equals("url") && DetailInfo.SHARE_URL != null && !DetailInfo.SHARE_URL.equals("")){
            if (loadingDialog != null){
                loadingDialog.cancel();
            }
            // The bitmap argument is not read when doShare takes the link path of the dialog
            // branch.
            doShare(activity, shareBitmap, 2);
        }else {
            if (loadingDialog != null){
                loadingDialog.cancel();
            }
        }
    }

    private static void initShareDialog(final Activity activity) {
        // Rebuilt on each init so that its alerts use the current activity.
        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("HelloFacebook", "Success!");
                // An alert appears only when the result carries a post id.
                if (result.getPostId() != null) {
                    String title = "Success";
                    String id = result.getPostId();
                    String alertMessage = "Post ID:" + id;
                    showAlert(title, alertMessage);
                }
            }

            @Override
            public void onCancel() {
                Log.d("HelloFacebook", "Canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
                String title = "Error";
                String alertMessage = error.getMessage();
                showAlert(title, alertMessage);
            }

            private void showAlert(String title, String message) {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("ok", null)
                        .show();
            }
        };
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(
                Common.callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                        if (callBack != null){
                            callBack.onSuccess("Success");
                        }
                        Logger.d("=================facebook share success=========");
                    }

                    @Override
                    public void onCancel() {
                        if (callBack != null){
                            // Cancel reports code -2 and errors report -1, so callers can tell the
                            // two apart.
                            callBack.onFailure(-2, "cancel");
                        }
                        Logger.d("=================facebook share onCancel=========");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // The message can stay null when the exception has no message; "error" is
                        // used only when the exception itself is null.
                        String errorMsg = null;
                        if (callBack != null){
                            if (error != null) {
                                errorMsg = error.getMessage();
                                if (errorMsg != null){
                                    errorMsg = error.getMessage();
                                }
                            } else {
                                errorMsg = "error";
                            }
                            callBack.onFailure(-1, errorMsg);
                        }
                        Logger.d("=================facebook share onFailure=========");
                    }
                });
        // Requires a non-null SHARE_TYPE, because this check runs before prepareShare's null test.
        if (DetailInfo.SHARE_TYPE.equals("img")){
            canShare = ShareDialog.canShow(SharePhotoContent.class);
        }else if (DetailInfo.SHARE_TYPE.equals("url")){
            canShare = ShareDialog.canShow(ShareLinkContent.class);
        }
    }

    // type 1 shares the bitmap as a photo, any other type shares DetailInfo.SHARE_URL as a link
    private static void doShare(Activity activity, Bitmap bitmap, int type) {
        if (canShare){
            if (type == 1){
                List<SharePhoto> photos = new ArrayList<SharePhoto>();
                if (bitmap != null){
                    // Changes canShare only for later calls; the dialog is still shown in this
                    // call.
                    canShare = ShareDialog.canShow(SharePhotoContent.class);

                    SharePhoto sharePhoto = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();
                    photos.add(sharePhoto);

                    SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                            .setPhotos(photos)
                            .build();

                    // Only reached with a non-null bitmap, so a failed decode ends with no dialog
                    // and no callback.
                    shareDialog.show(sharePhotoContent);
                }
            }else {
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(DetailInfo.SHARE_URL))
                        .build();
                shareDialog.show(shareLinkContent);
            }
        }else {
            if (hasPublishPermission()) {
                // 与分享弹窗相同的内容：type 1 为图片，其它为链接
                ShareContent content = type == 1
                        ? new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build()).build()
                        : new ShareLinkContent.Builder().setContentUrl(Uri.parse(DetailInfo.SHARE_URL)).build();
                ShareApi.share(content, shareCallback);
            }else {
                // Login mode 2, then the init and prepare sequence reruns once. If the dialog still
                // cannot show and there is still no publish permission, the share fails instead of
                // asking for another login.
                AccountManager.getInstance().setFacebookListener(activity, new LoginCallback() {
                    @Override
                    public void onResult(String type, String payload) {
                        initShareDialog(activity);
                        if (canShare || hasPublishPermission()) {
                            prepareShare(activity);
                        } else if (callBack != null) {
                            callBack.onFailure(-1, "cannot share");
                        }
                    }
                }, 2);
            }
        }
    }

    /**
     * The stored callBack is replaced on every call and read by the dialog callbacks and the login
     * retry.
     */
    public static void share(final Activity activity, CallBack callBack) {
        FacebookShare.callBack = callBack;
        // Login is requested only when no token exists; an expired token goes straight to init.
        if (AccessToken.getCurrentAccessToken() == null){
            AccountManager.getInstance().setFacebookListener(activity, new LoginCallback() {
                @Override
                public void onResult(String type, String payload) {
                    initShareDialog(activity);
                    prepareShare(activity);
                }
            }, 2);
        }else {
            initShareDialog(activity);
            prepareShare(activity);
        }
    }

    private static boolean hasPublishPermission() {
        // isCurrentAccessTokenActive is false for a null or expired token, so the dereference
        // after && runs only on a live token.
        return AccessToken.isCurrentAccessTokenActive() && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
    }
}
