/*
 * Robolectric tests that drive the SDK's settings dialog, its bind rows and its switch-account
 * rows the way a player would, then check the dialogs, toasts and LoginConfig values that result.
 * Each test starts logged in, opens the settings dialog through sdk.loadSetting, clicks a row and
 * follows whatever dialog is now latest. The local backend's answers are chosen by writing into
 * backend.settings, backend.accounts or backend.bindings, and that write must come before the
 * click that sends the request. Replies arrive asynchronously, so every check on them first waits
 * in MainLooper.waitFor.
 */
package com.telmelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telmelor.example.MainLooper;
import com.telmelor.lib.bean.RoleParams;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.ui.dialogs.AccountBindDialog;
import com.telmelor.lib.ui.dialogs.BindConfirmDialog;
import com.telmelor.lib.ui.dialogs.BindTipsDialog;
import com.telmelor.lib.ui.dialogs.EmailBindDialog;
import com.telmelor.lib.ui.dialogs.LoadingDialog;
import com.telmelor.lib.ui.dialogs.PhoneBindDialog;
import com.telmelor.lib.ui.dialogs.PhoneEmailBindDialog;
import com.telmelor.lib.ui.dialogs.SettingDialog;
import com.telmelor.lib.ui.dialogs.SwitchAccountDialog;
import com.telmelor.lib.utils.ConfigFileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the settings screen, binding and switching accounts. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends SdkHost {

    /**
     * Runs before every test; closeDialogs() comes last so that later latestDialog() checks start
     * from the dialogs the test itself opens.
     */
    @Before
    public void loggedIn() throws Exception {
        init();
        login();
        closeDialogs();
    }

    /**
     * Always opens a fresh settings dialog with an empty RoleParams, clicks one row and asserts
     * the class of the dialog now on top. For a row that starts an activity instead of a dialog,
     * such as ll_fb, the expected class is SettingDialog itself, because nothing replaced it.
     */
    private Dialog open(String row, Class<?> screen) {
        sdk.loadSetting(game, new RoleParams());
        click(latestDialog(), row);
        assertTrue(screen.isInstance(latestDialog()));
        return latestDialog();
    }

    private void type(Dialog dialog, String name, String text) {
        this.<EditText>view(dialog, name).setText(text);
    }

    /**
     * Builds {"code": code, "msg": "checked", "result": {"bind": bind}} as the backend's vendor
     * answer, which the server returns unchanged on /users/vendor until a test replaces it. The
     * tests below use 203 with bind 0 for an account that is not bound, and 203 with bind 1 for
     * one that is.
     */
    private void vendorAnswers(int code, int bind) throws Exception {
        JSONObject answer = new JSONObject().put("code", code).put("msg", "checked");
        answer.put("result", new JSONObject().put("bind", bind));
        backend.settings.put("vendor", answer);
    }

    /**
     * Shared start of the phone-bind tests: settings, then the bind dialog, then its phone row.
     * The number is typed without a country code, and the code field is left for each test to
     * fill.
     */
    private Dialog openPhoneBind() {
        open("ll_bind", AccountBindDialog.class);
        click(latestDialog(), "ll_phone");
        Dialog phone = latestDialog();
        assertTrue(phone instanceof PhoneBindDialog);
        type(phone, "et_phone", "9171234567");
        return phone;
    }

    /**
     * Same path as openPhoneBind, through the email row; the code field stays empty so each test
     * decides whether to send or type a code.
     */
    private Dialog openEmailBind() {
        open("ll_bind", AccountBindDialog.class);
        click(latestDialog(), "ll_email");
        Dialog email = latestDialog();
        assertTrue(email instanceof EmailBindDialog);
        type(email, "et_email", "player@example.com");
        return email;
    }

    @Test
    public void settingShowsUidAndFeedbackOpensFansPage() {
        Dialog setting = open("ll_fb", SettingDialog.class);
        // The backend hands out uids from 100001 upward, so the account created by the @Before
        // login is 100001.
        assertEquals("Uid:100001", this.<TextView>view(setting, "tv_user").getText().toString());
        // The feedback row opens a page through a VIEW intent rather than a new dialog, which is
        // why open() above expects SettingDialog.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:18931/static/privacy.html", page.getDataString());
    }

    @Test
    public void settingBeforeLoginOnlyShowsToast() {
        sdk.logout(game);
        sdk.loadSetting(game, new RoleParams());
        assertEquals("login first", ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog() instanceof SettingDialog);
    }

    @Test
    public void accountsTheServerReportsShowBound() throws Exception {
        // The bound values are written into the stored account and login() runs again, because the
        // backend copies the stored account into each login result. The test relies on that next
        // result to carry them. Email is left empty, so its row must stay enabled.
        backend.accounts.get("100001").put("mobile", "19171234567").put("facebook", "fb42").put("gmail", "g@example.com");
        login();
        closeDialogs();
        Dialog bind = open("ll_bind", AccountBindDialog.class);
        assertFalse(view(bind, "ll_phone").isEnabled());
        assertEquals("Phone (bound)", this.<TextView>view(bind, "tv_phone").getText().toString());
        assertEquals("Facebook (bound)", this.<TextView>view(bind, "tv_fb").getText().toString());
        assertFalse(view(bind, "ll_google_login").isEnabled());
        assertEquals("Google (bound)", this.<TextView>view(bind, "google").getText().toString());
        assertTrue(view(bind, "ll_email").isEnabled());
    }

    @Test
    public void emailBindsToCurrentAccount() throws Exception {
        Dialog email = openEmailBind();
        click(email, "tv_code");
        // calls records each request as "METHOD /path", so exactly one entry proves that tv_code
        // sent a single code request before the code is typed.
        MainLooper.waitFor("code sent", () -> calls("GET /users/sendVerifyCode") == 1);
        type(email, "et_code", "123456");
        click(email, "btn_login");
        MainLooper.waitFor("bound", () -> !email.isShowing());
        assertEquals("player@example.com", LoginConfig.email);
        assertEquals("Account successfully bound", ShadowToast.getTextOfLatestToast());
        Dialog bind = open("ll_bind", AccountBindDialog.class);
        // After the email bind only the email row greys out; Google stays enabled because gmail
        // was never set on this account.
        assertFalse(view(bind, "ll_email").isEnabled());
        assertTrue(view(bind, "ll_google_login").isEnabled());
    }

    @Test
    public void emailCodeButtonCountsDownOnce() throws Exception {
        codeCountsDownOnce(openEmailBind(), "tv_code");
    }

    @Test
    public void phoneBindsToCurrentAccount() throws Exception {
        Dialog phone = openPhoneBind();
        type(phone, "et_code", "123456");
        click(phone, "btn_login");
        MainLooper.waitFor("bound", () -> !phone.isShowing());
        assertEquals("9171234567", LoginConfig.mobile);
    }

    @Test
    public void phoneCodeButtonCountsDownOnce() throws Exception {
        codeCountsDownOnce(openPhoneBind(), "tv_code");
    }

    @Test
    public void failedBindCheckClosesLoading() throws Exception {
        // Goes through the switch dialog rather than openPhoneBind. The backend is stopped only
        // after both fields are filled, so the request sent by the click is the one that fails.
        open("ll_switch_accout", SwitchAccountDialog.class);
        click(latestDialog(), "ll_phone");
        Dialog phone = latestDialog();
        type(phone, "et_phone", "9171234567");
        type(phone, "et_code", "123456");
        backend.stop();
        backend = null;
        click(phone, "btn_login");
        // The loading dialog must be on top right after the click. The test then waits for the
        // failed request to close it, while the phone dialog stays open for another try.
        Dialog loading = latestDialog();
        assertTrue(loading instanceof LoadingDialog);
        MainLooper.waitFor("loading closed", () -> !loading.isShowing());
        assertTrue(phone.isShowing());
    }

    @Test
    public void refusedBindKeepsDialogWithServerMessage() throws Exception {
        // The refusal comes from this vendor answer, not from the wrong code typed below, so the
        // toast must show this message word for word.
        backend.settings.put("vendor", new JSONObject().put("code", 400).put("msg", "Verification code error"));
        Dialog phone = openPhoneBind();
        type(phone, "et_code", "000000");
        click(phone, "btn_login");
        MainLooper.waitFor("message", () -> "Verification code error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(phone.isShowing());
        // The setup account has no phone, and a refused bind must not write the typed number into
        // LoginConfig.mobile.
        assertEquals("", LoginConfig.mobile);
    }

    @Test
    public void switchByUnboundEmailOffersBindingFirst() throws Exception {
        // Code 203 with bind 0 must bring up BindTipsDialog, which says the email is not bound.
        vendorAnswers(203, 0);
        open("ll_switch_accout", SwitchAccountDialog.class);
        click(latestDialog(), "ll_email");
        Dialog email = latestDialog();
        type(email, "et_email", "new@example.com");
        type(email, "et_code", "123456");
        click(email, "btn_login");
        MainLooper.waitFor("tips", () -> latestDialog() instanceof BindTipsDialog);
        assertTrue(this.<TextView>view(latestDialog(), "tv_msg").getText().toString().startsWith("new@example.com is not bound"));
        // The vendor answer is switched to success before btn_go, so the bind request that follows
        // is accepted. The uid staying 100001 shows that the email joined the current account
        // rather than creating a new one.
        backend.settings.put("vendor", new JSONObject().put("code", 200).put("msg", "success"));
        click(latestDialog(), "btn_go");
        MainLooper.waitFor("bound", () -> "new@example.com".equals(LoginConfig.email));
        assertEquals("100001", LoginConfig.uid);
    }

    @Test
    public void switchByBoundPhoneWarnsThenLogsIntoIt() throws Exception {
        // Binds this phone key to the first account, then logs out and in again, so the current
        // account is a new 100002 and the switch has another account to go to.
        backend.bindings.put("mobile:19171234567", "100001");
        sdk.logout(game);
        closeDialogs();
        login();
        closeDialogs();
        assertEquals("100002", LoginConfig.uid);
        // Bind 1 marks the phone as belonging to another account, which brings up BindTipsDialog.
        // btn_go must then log into 100001, close the phone dialog and leave logout.answer reading
        // "success ".
        vendorAnswers(203, 1);
        open("ll_switch_accout", SwitchAccountDialog.class);
        click(latestDialog(), "ll_phone");
        Dialog phone = latestDialog();
        assertTrue(phone instanceof PhoneBindDialog);
        type(phone, "et_phone", "9171234567");
        type(phone, "et_code", "123456");
        click(phone, "btn_login");
        MainLooper.waitFor("tips", () -> latestDialog() instanceof BindTipsDialog);
        click(latestDialog(), "btn_go");
        MainLooper.waitFor("switched", () -> "100001".equals(LoginConfig.uid));
        assertFalse(phone.isShowing());
        assertEquals("success ", logout.answer);
    }

    @Test
    public void facebookSwitchOfUnboundAccountAsksToBindIt() throws Exception {
        open("ll_switch_accout", SwitchAccountDialog.class);
        click(latestDialog(), "ll_fb_login");
        // The Facebook row starts the Facebook SDK's activity; facebookAnswers then feeds back a
        // login for userID fb42, which nothing binds in this test.
        assertEquals("com.facebook.FacebookActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        facebookAnswers("{\"email\":\"fb@example.com\",\"userID\":\"fb42\"}");
        MainLooper.waitFor("confirm", () -> latestDialog() instanceof BindConfirmDialog);
        // An unbound Facebook account brings up BindConfirmDialog, and btn_go binds it to the
        // current account.
        assertEquals("facebook is not bound to any account. Bind it to the current account?",
                this.<TextView>view(latestDialog(), "tv_msg").getText().toString());
        click(latestDialog(), "btn_go");
        MainLooper.waitFor("bound", () -> "facebook".equals(LoginConfig.facebook));
    }

    /** Logs in as a new account 100002, then switches by a Facebook account bound to 100001. */
    private void switchByFacebookOfAccount100001(String currentMobile) throws Exception {
        backend.bindings.put("facebook:fb42", "100001");
        sdk.logout(game);
        closeDialogs();
        login();
        closeDialogs();
        // Set after login() so the login result cannot overwrite it. The two callers differ only
        // here: with an empty mobile the switch shows BindTipsDialog first, while a current
        // account that has a phone switches straight to 100001.
        LoginConfig.mobile = currentMobile;
        open("ll_switch_accout", SwitchAccountDialog.class);
        click(latestDialog(), "ll_fb_login");
        facebookAnswers("{\"email\":\"fb@example.com\",\"userID\":\"fb42\"}");
    }

    @Test
    public void facebookSwitchToBoundAccountLogsIntoIt() throws Exception {
        switchByFacebookOfAccount100001("");
        MainLooper.waitFor("tips", () -> latestDialog() instanceof BindTipsDialog);
        click(latestDialog(), "btn_go");
        // There is no wait after btn_go: the uid must already be 100001 when the click returns.
        assertEquals("100001", LoginConfig.uid);
        assertEquals("success ", logout.answer);
    }

    @Test
    public void facebookSwitchFromPhoneBoundAccountNeedsNoWarning() throws Exception {
        switchByFacebookOfAccount100001("19171234567");
        MainLooper.waitFor("switched", () -> "100001".equals(LoginConfig.uid));
        assertFalse(latestDialog() instanceof BindTipsDialog);
        assertEquals("success ", logout.answer);
    }

    @Test
    public void facebookRowBindsAndGreys() throws Exception {
        Dialog bind = open("ll_bind", AccountBindDialog.class);
        click(bind, "ll_fb_login");
        assertEquals("com.facebook.FacebookActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // fb7 has no binding, so the bind goes through, and the row is disabled once the request
        // finishes.
        facebookAnswers("{\"email\":\"fb@example.com\",\"userID\":\"fb7\"}");
        MainLooper.waitFor("bound", () -> !view(bind, "ll_fb_login").isEnabled());
        assertEquals("Facebook (bound)", this.<TextView>view(bind, "tv_fb").getText().toString());
    }

    @Test
    public void phoneEmailBindDialogBindsInBothModes() throws Exception {
        // Built directly, outside the settings dialog. It opens in phone mode, so et_account is
        // read as a phone number.
        PhoneEmailBindDialog dialog = new PhoneEmailBindDialog(game);
        dialog.show();
        type(dialog, "et_account", "9171234567");
        type(dialog, "et_code", "123456");
        click(dialog, "btn_login");
        MainLooper.waitFor("phone", () -> "9171234567".equals(LoginConfig.mobile));
        PhoneEmailBindDialog emailDialog = new PhoneEmailBindDialog(game);
        emailDialog.show();
        // btn_email switches the same dialog to email mode, shown by its title. The final check
        // proves the email did not also land in LoginConfig.mobile.
        click(emailDialog, "btn_email");
        assertEquals("Bind email", this.<TextView>view(emailDialog, "tv_login").getText().toString());
        type(emailDialog, "et_account", "player@example.com");
        type(emailDialog, "et_code", "123456");
        click(emailDialog, "btn_login");
        MainLooper.waitFor("email", () -> "player@example.com".equals(LoginConfig.email));
        assertNotEquals("player@example.com", LoginConfig.mobile);
    }

    @Test
    public void phoneEmailBindCodeButtonCountsDownOnce() throws Exception {
        PhoneEmailBindDialog dialog = new PhoneEmailBindDialog(game);
        dialog.show();
        type(dialog, "et_account", "9171234567");
        codeCountsDownOnce(dialog, "tv_code");
    }

    @Test
    public void emptyCountryListStillOpensPhoneEmailBind() {
        // An empty JSON array as the country list; the dialog must still build and show.
        ConfigFileUtils.sdkCode = "[]";
        PhoneEmailBindDialog dialog = new PhoneEmailBindDialog(game);
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
