/*
 * Robolectric tests built on SdkHost, which supplies the game Activity, the sdk, the backend and
 * the init, login, view, click and dialog helpers. They cover event reporting, Facebook sharing,
 * the privacy page, customer service, rating and exit. Results are read through shadows: log
 * lines, started intents, loaded WebView URLs and shown dialogs. MainLooper.waitFor is used where
 * the SDK answers asynchronously.
 */
package com.telmelor.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telmelor.example.ExampleGameActivity.PrintingCallBack;
import com.telmelor.example.MainLooper;
import com.telmelor.lib.bean.JsInterface;
import com.telmelor.lib.bean.RoleParams;
import com.telmelor.lib.ui.CustomerServiceActivity;
import com.telmelor.lib.ui.dialogs.ExitDialog;
import com.telmelor.lib.ui.dialogs.GoToGoogleDialog;
import com.telmelor.lib.ui.dialogs.PrivacyPolicyDialog;
import com.telmelor.lib.ui.dialogs.RateDialog;
import com.telmelor.lib.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 7: events, sharing, privacy policy, customer service, rating and exit. */
@RunWith(RobolectricTestRunner.class)
public class GameFeaturesTest extends SdkHost {

    /**
     * Looks for the exact SDKLOG line for an event sent with money 0; for example,
     * sent("login_visitor-ad") matches the line ending eventName=login_visitor-ad=money=0.0, and
     * any other amount would not match.
     */
    private static boolean sent(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKLOG")) {
            if (item.msg.equals("==================event================eventName=" + event + "=money=0.0")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onlyEventsInTheConfigMapAreSent() throws Exception {
        init();
        // Cleared after init, so only lines logged by the two calls below count.
        ShadowLog.clear();
        sdk.eventName("login_visitor-ad", 0);
        sdk.eventName("level_up-ad", 0);
        assertTrue(sent("login_visitor-ad"));
        // level_up-ad is not in the configured event map, so no line is logged for it.
        assertFalse(sent("level_up-ad"));
    }

    @Test
    public void imageShareLogsInThenFetchesTheImage() throws Exception {
        init();
        PrintingCallBack share = new PrintingCallBack("share");
        sdk.facebookShareWithBitmap(game, share);
        // With no Facebook access token, the share first starts Facebook's login Activity.
        assertEquals("com.facebook.FacebookActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        facebookAnswers("");
        // After that answer, the SDK fetches the share image from the backend exactly once.
        MainLooper.waitFor("image", () -> calls("GET /static/share.png") == 1);
        // no photo dialog and no publish permission here: one more login, then the share fails
        MainLooper.waitFor("second login", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("com.facebook.FacebookActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        facebookAnswers("");
        assertEquals("failure -1 cannot share", share.answer);
        // No third Activity is started, which shows the SDK stops after the failure.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void linkShareOpensFacebook() throws Exception {
        // Set before init, so the SDK starts with link sharing instead of the image flow.
        backend.settings.getJSONObject("detail").getJSONObject("share").put("type", "url");
        init();
        // A current access token means no login is needed, so the first started Activity is
        // already the share.
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("token", "100000000000001", "user",
                null, null, null, null, null, null, null));
        sdk.facebookShareWithBitmap(game, new com.telmelor.example.ExampleGameActivity.PrintingCallBack("share"));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
    }

    @Test
    public void privacyPolicyLoadsConfiguredPage() throws Exception {
        init();
        sdk.loadPrivacyPolicy(game);
        Dialog privacy = null;
        // Searches every shown dialog by type and keeps the last PrivacyPolicyDialog, rather than
        // taking the latest dialog of any kind.
        for (Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown instanceof PrivacyPolicyDialog) {
                privacy = shown;
            }
        }
        WebView webView = view(privacy, "webview");
        assertEquals("http://127.0.0.1:18931/static/privacy.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void customerServicePageGetsJsInterfaceAndFiles() throws Exception {
        init();
        login();
        closeDialogs();
        sdk.showCS(new RoleParams());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the SDK started, so the Activity sees the extras the SDK put in.
        Activity cs = Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup().get();
        WebView webView = cs.findViewById(ResUtil.view(cs, "webview"));
        assertEquals("http://127.0.0.1:18931/static/cs.html", shadowOf(webView).getLastLoadedUrl());
        // The page reaches the bridge under the JavaScript name android, and deviceInfo carries
        // the uid set by login().
        JsInterface js = (JsInterface) shadowOf(webView).getJavascriptInterface("android");
        assertTrue(js.deviceInfo().contains("\"uid\":\"100001\""));

        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> files = value -> chosen[0] = value;
        // Chooser only supplies the parameters. The SDK builds its own picker, which the lines
        // below check accepts any type limited to images and videos.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, files, new Chooser());
        Intent picker = shadowOf(cs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("*/*", picker.getType());
        assertArrayEquals(new String[]{"image/*", "video/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // One content URI returned as the result's data reaches the page callback as a one-element
        // array.
        shadowOf(cs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", chosen[0][0].toString());

        // with no picker app the request is answered as cancelled, so the page can ask again
        final boolean[] answered = {false};
        // checkActivities(true) makes startActivity throw when no Activity resolves the intent,
        // which is how a missing picker app is produced.
        shadowOf(game.getApplication()).checkActivities(true);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> answered[0] = value == null, new Chooser());
        assertTrue(answered[0]);

        js.closeCstsev();
        assertTrue(cs.isFinishing());
    }

    @Test
    public void rateDialogLeadsToStore() throws Exception {
        init();
        sdk.showGif(game);
        Dialog rate = latestDialog();
        assertTrue(rate instanceof RateDialog);
        assertNotNull(view(rate, "tit_ratingbar"));
        // OK on the rating dialog shows the store prompt, which then becomes the latest dialog.
        click(rate, "btn_ok");
        Dialog google = latestDialog();
        assertTrue(google instanceof GoToGoogleDialog);
        click(google, "btn_ok");
        // The market URI carries the app's package name, here com.telmelor.lib.
        assertEquals("market://details?id=com.telmelor.lib", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitDialogFinishesGame() {
        sdk.exitGame(game);
        // The looper is idled first, so a dialog shown by posted work exists before it is looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog exit = latestDialog();
        assertTrue(exit instanceof ExitDialog);
        // This exitGame overload takes no callback; yes must finish the game Activity.
        click(exit, "btn_yes");
        assertTrue(game.isFinishing());
    }

    /** The picker parameters a WebView hands over for a single file. */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        /**
         * Returns null, so nothing here supplies an intent and the SDK must build its own, as the
         * picker assertions above show.
         */
        @Override
        public Intent createIntent() {
            return null;
        }
    }
}
