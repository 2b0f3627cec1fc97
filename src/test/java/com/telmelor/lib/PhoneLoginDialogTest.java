/*
 * Exercises PhoneLoginDialog, which login opens when the detail config sets fstibpop. The dialog
 * reads its fields and buttons by resource name through SdkHost.view. It sends the code request
 * and the login request to the backend, then closes on success or shows the server's message as a
 * toast. Every test starts from openDialog, with the dialog shown and the login callback still
 * unanswered. Each test then checks backend call counts or LoginConfig to see what was sent and
 * stored.
 */
package com.telmelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmelor.example.ExampleGameActivity.PrintingCallBack;
import com.telmelor.example.MainLooper;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.ui.dialogs.PhoneEmailBindDialog;
import com.telmelor.lib.ui.dialogs.PhoneLoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the phone and email login dialog opened by login when the config asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginDialogTest extends SdkHost {
    private PrintingCallBack login;
    private Dialog dialog;

    /**
     * Runs before each test so the dialog under test is the one the login call opened, with a
     * fresh PrintingCallBack.
     */
    @Before
    public void openDialog() throws Exception {
        backend.settings.getJSONObject("detail").put("fstibpop", 1);
        init();
        login = new PrintingCallBack("login");
        sdk.login(game, login);
        dialog = latestDialog();
        assertTrue(dialog instanceof PhoneLoginDialog);
    }

    /**
     * Sets the text directly, without key events, in the EditText found by resource name.
     */
    private void type(String name, String text) {
        this.<EditText>view(dialog, name).setText(text);
    }

    @Test
    public void phoneCodeLogsIn() throws Exception {
        // The spinner starts on country code 1, and the stored mobile joins code and number: 1 +
        // 9171234567 gives 19171234567.
        assertEquals("United States (+1)", this.<Spinner>view(dialog, "spinner_phone").getSelectedItem());
        type("et_account", "9171234567");
        click(dialog, "tv_code");
        TextView sendCode = view(dialog, "tv_code");
        // The send-code button is disabled once the code has been sent, which marks the start of
        // its countdown.
        MainLooper.waitFor("code sent", () -> !sendCode.isEnabled());
        assertEquals(1, calls("GET /users/sendVerifyCode"));
        type("et_code", "123456");
        click(dialog, "btn_login");
        MainLooper.waitFor("login", () -> login.answer != null);
        assertTrue(login.answer.startsWith("success"));
        assertEquals("19171234567", LoginConfig.mobile);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wrongCodeShowsServerMessage() throws Exception {
        type("et_account", "9171234567");
        // The backend rejects 000000 with "Verification code error". The dialog stays open and uid
        // stays at the empty value SdkHost set.
        type("et_code", "000000");
        click(dialog, "btn_login");
        MainLooper.waitFor("toast", () -> "Verification code error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals("", LoginConfig.uid);
    }

    @Test
    public void emptyFieldsSendNothing() {
        // Empty fields are caught in the dialog itself: each button only shows a toast, and no
        // request is sent.
        click(dialog, "btn_login");
        assertEquals("Please enter your phone number and verification code", ShadowToast.getTextOfLatestToast());
        click(dialog, "tv_code");
        assertEquals("Please enter your phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("GET /users/sendVerifyCode") + calls("POST /users/login"));
    }

    @Test
    public void emailTabLogsInByEmail() throws Exception {
        // The email tab hides the country spinner, so the account field is sent as an email
        // address.
        click(dialog, "btn_email");
        assertEquals(View.GONE, view(dialog, "spinner_phone").getVisibility());
        type("et_account", "player+1@example.com");
        type("et_code", "123456");
        // performClick without an idle: the dialog showing the entered address must already be on
        // top before the looper runs.
        view(dialog, "btn_login").performClick();
        assertEquals("player+1@example.com", this.<TextView>view(latestDialog(), "tv_msg").getText().toString());
        MainLooper.waitFor("login", () -> login.answer != null);
        assertEquals("player+1@example.com", LoginConfig.email);
    }

    @Test
    public void codeButtonCountsDownOnce() throws Exception {
        type("et_account", "9171234567");
        codeCountsDownOnce(dialog, "tv_code");
    }

    @Test
    public void registerMakesGuestAndOffersBinding() throws Exception {
        // Register creates a guest as uid 100001, closes the login dialog and then offers
        // PhoneEmailBindDialog.
        click(dialog, "btn_register");
        MainLooper.waitFor("login", () -> login.answer != null);
        assertEquals(1, calls("POST /users/create"));
        assertEquals("100001", LoginConfig.uid);
        MainLooper.waitFor("bind prompt", () -> latestDialog() instanceof PhoneEmailBindDialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void facebookButtonOpensFacebookLogin() {
        // The Facebook button starts FacebookActivity; login stays unanswered because that
        // activity never returns a result here.
        click(dialog, "btn_facebook");
        assertEquals("com.facebook.FacebookActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(login.answer);
    }
}
