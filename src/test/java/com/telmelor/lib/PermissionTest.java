/*
 * Drives RequestPermissionUtils.requestPermission through its three outcomes. When everything is
 * granted it succeeds at once. A first request shows PermissionTipsDialog before the system
 * prompt, and a denial that may be asked again offers a second request. A permanent denial offers
 * the app's settings page. Robolectric shows no system prompt, so answer() plays it by finding the
 * request fragment and handing it the results. The AppPrefs flags and the rationale answer decide
 * which dialog appears.
 */
package com.telmelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.telmelor.example.ExampleGameActivity.PrintingCallBack;
import com.telmelor.lib.ui.dialogs.PermissionDeniedDialog;
import com.telmelor.lib.ui.dialogs.PermissionTipsDialog;
import com.telmelor.lib.utils.RequestPermissionUtils;
import com.telmelor.lib.utils.permission.PermissionRequester;
import com.telmelor.lib.utils.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: RequestPermissionUtils.requestPermission with its two dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest extends SdkHost {
    /**
     * The order matters: answer() builds its results array index by index against this array.
     */
    private static final String[] ALL = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The player's answer to the system permission prompt. */
    private void answer(boolean grant) {
        // The requester's fragment is found by its tag and answered directly, as the system would
        // answer it after the prompt.
        PermissionRequester.RequestFragment request = (PermissionRequester.RequestFragment)
                game.getFragmentManager().findFragmentByTag("hk_permission_request");
        int[] results = new int[ALL.length];
        for (int i = 0; i < ALL.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Granting the permissions on the shadow application as well means any later check by
            // the SDK sees them as held, not only the result array.
            shadowOf(game.getApplication()).grantPermissions(ALL);
        }
        // 51000 is the request code this answer is delivered under.
        request.onRequestPermissionsResult(51000, ALL, results);
    }

    @Test
    public void grantedPermissionsSucceedWithoutDialogs() {
        // With every permission already held, the callback answers at once and no dialog is shown.
        shadowOf(game.getApplication()).grantPermissions(ALL);
        PrintingCallBack callback = new PrintingCallBack("permission");
        RequestPermissionUtils.requestPermission(game, callback);
        assertEquals("success ", callback.answer);
        assertNull(latestDialog());
    }

    @Test
    public void firstDenialExplainsAndAsksAgain() {
        PrintingCallBack callback = new PrintingCallBack("permission");
        RequestPermissionUtils.requestPermission(game, callback);
        Dialog tips = latestDialog();
        assertTrue(tips instanceof PermissionTipsDialog);
        // Tapping OK on the tips dialog saves that the permission was requested. The rationale
        // flag set next marks the coming denial as one that may be asked again.
        click(tips, "btn_ok");
        assertTrue(AppPrefs.hasRequestedPermission(game));
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        answer(false);
        Dialog denied = latestDialog();
        assertTrue(denied instanceof PermissionDeniedDialog);
        assertNull(callback.answer);
        // Asking again reopens the prompt, and granting it then completes the original callback.
        click(denied, "cqhy_ask_for_permission_again");
        answer(true);
        assertEquals("success ", callback.answer);
    }

    @Test
    public void permanentDenialOffersSettings() {
        // Marked as asked before and with no rationale, the denial counts as permanent, so the
        // settings button is shown and the flag is saved.
        AppPrefs.setRequestedPermission(game, true);
        PrintingCallBack callback = new PrintingCallBack("permission");
        RequestPermissionUtils.requestPermission(game, callback);
        answer(false);
        Dialog denied = latestDialog();
        assertTrue(denied instanceof PermissionDeniedDialog);
        assertEquals(View.VISIBLE, view(denied, "cqhy_settings").getVisibility());
        assertTrue(AppPrefs.hasDeniedPermanently(game));
        click(denied, "cqhy_settings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        // Opening the settings page still completes the callback with success.
        assertEquals("success ", callback.answer);
    }
}
