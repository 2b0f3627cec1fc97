/*
 * Covers login state on top of a finished init. A first login creates a guest on the backend.
 * Later logins reuse the saved account until logout clears it. The SDK's date-change receiver logs
 * in again when it sees a new day. The last test calls LoginResponseHandler directly, so the
 * parsing and error codes can be checked without any network. Backend call counts from
 * SdkHost.calls show which requests each path sends.
 */
package com.telmelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telmelor.example.ExampleGameActivity.PrintingCallBack;
import com.telmelor.example.MainLooper;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.login.LoginResponseHandler;
import com.telmelor.lib.ui.dialogs.PhoneLoginDialog;
import com.telmelor.lib.ui.dialogs.RoleInfoDialog;
import com.telmelor.lib.utils.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 3: login, logout and the date-change auto login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkHost {

    @Test
    public void guestLoginGetsAccountFromServerAndShowsPopup() throws Exception {
        init();
        // On an empty backend the first guest is created as uid 100001, and the token stored in
        // LoginConfig must be the one the backend keeps for that account.
        PrintingCallBack login = login();
        assertTrue(login.answer.startsWith("success"));
        assertEquals("100001", LoginConfig.uid);
        assertEquals(backend.accounts.get("100001").getString("token"), LoginConfig.token);
        assertTrue(GameCore.hasLogin);
        // A successful login leaves a RoleInfoDialog on top, filled with the code from the backend
        // settings.
        assertTrue(latestDialog() instanceof RoleInfoDialog);
        assertEquals("GIFT-2026", this.<android.widget.TextView>view(latestDialog(), "tv_code").getText().toString());
    }

    @Test
    public void savedAccountLogsInSilentlyUntilLogout() throws Exception {
        init();
        login();
        closeDialogs();
        // The second login reuses the saved account: both counts stay at one, from the first login
        // only.
        login();
        assertEquals("100001", LoginConfig.uid);
        assertEquals(1, calls("POST /users/create"));
        assertEquals(1, calls("POST /users/login"));

        // Logout empties the saved account, so the next login creates a second guest, 100002.
        sdk.logout(game);
        // The answer is "success " followed by an empty message, which leaves the trailing space.
        assertEquals("success ", logout.answer);
        closeDialogs();
        login();
        assertEquals("100002", LoginConfig.uid);
    }

    @Test
    public void logoutWithoutLogoutCallbackStillClearsSavedAccount() throws Exception {
        init();
        login();
        closeDialogs();
        // With no logout callback set, logout must still reset hasLogin and store an empty user
        // string.
        GameCore.logoutCallBack = null;
        sdk.logout(game);
        assertFalse(GameCore.hasLogin);
        assertEquals("", AppPrefs.getUserData(game));
    }

    @Test
    public void loginBeforeInitOnlyShowsToast() {
        PrintingCallBack login = new PrintingCallBack("login");
        sdk.login(game, login);
        // Without init, login only shows a toast: no answer and not a single backend request.
        assertEquals("init first", ShadowToast.getTextOfLatestToast());
        assertNull(login.answer);
        assertTrue(backend.calls.isEmpty());
    }

    @Test
    public void firstLoginPopupOpensPhoneLogin() throws Exception {
        // fstibpop 1 makes the first login open PhoneLoginDialog instead of creating a guest.
        backend.settings.getJSONObject("detail").put("fstibpop", 1);
        init();
        sdk.login(game, new PrintingCallBack("login"));
        assertTrue(latestDialog() instanceof PhoneLoginDialog);
        assertEquals(0, calls("POST /users/create"));
    }

    @Test
    public void dateChangeLogsInAgain() throws Exception {
        init();
        login();
        closeDialogs();
        // An old date in loginDateTime makes the receiver treat the current day as a new one.
        GameCore.loginDateTime = "2000-01-01";
        // Android hands a receiver the context it was registered with: the game activity
        for (ShadowApplication.Wrapper wrapper : shadowOf(game.getApplication()).getRegisteredReceivers()) {
            // Robolectric does not send ACTION_DATE_CHANGED by itself, so the registered receiver
            // that filters for it is called directly.
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_DATE_CHANGED)) {
                wrapper.getBroadcastReceiver().onReceive(game, new Intent(Intent.ACTION_DATE_CHANGED));
            }
        }
        // The receiver must send exactly one login request and then store a new date, replacing
        // the old one.
        MainLooper.waitFor("auto login", () -> calls("POST /users/login") == 1);
        MainLooper.waitFor("login date", () -> !GameCore.loginDateTime.equals("2000-01-01"));
    }

    @Test
    public void loginResponseCodes() {
        PrintingCallBack callback = new PrintingCallBack("login");
        GameCore.loginCallBack = callback;
        // An empty body gives -3 and a body that is not JSON gives -4. A code with msg is passed
        // through as "failure 401 <msg>". A 200 result holding only a uid also gives -4, and that
        // uid is not stored.
        LoginResponseHandler.handleLoginResponse(game, "");
        assertEquals("failure -3 ", callback.answer);
        LoginResponseHandler.handleLoginResponse(game, "not json");
        assertEquals("failure -4 ", callback.answer);
        LoginResponseHandler.handleLoginResponse(game, "{\"code\":401,\"msg\":\"Verification code error\"}");
        assertEquals("failure 401 Verification code error", callback.answer);
        LoginResponseHandler.handleLoginResponse(game, "{\"code\":200,\"result\":{\"uid\":7}}");
        assertEquals("failure -4 ", callback.answer);
        assertNotEquals("7", LoginConfig.uid);

        // saveUserInfo takes the uid as a number or a string, and an empty string clears uid and
        // token.
        LoginResponseHandler.saveUserInfo("{\"uid\":123,\"token\":\"t\",\"username\":\"u\"}");
        assertEquals("123", LoginConfig.uid);
        LoginResponseHandler.saveUserInfo("{\"uid\":\"abc\",\"token\":\"t\",\"username\":\"u\"}");
        assertEquals("abc", LoginConfig.uid);
        LoginResponseHandler.saveUserInfo("");
        assertEquals("", LoginConfig.uid);
        assertEquals("", LoginConfig.token);
    }
}
