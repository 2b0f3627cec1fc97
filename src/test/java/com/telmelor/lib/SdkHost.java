/*
 * Base class for every test. Before each test it nulls the SDK singletons through reflection and
 * resets the static init, login and update state. It then starts the backend, registers the wallet
 * provider and builds the example game activity, and takes a fresh GameSdk with a logout callback
 * attached. The helpers drive init and login until their callbacks answer, reach dialog views by
 * resource name, and count backend requests. stopHost stops the backend after each test, unless a
 * test has set it to null.
 */
package com.telmelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.telmelor.example.ExampleGameActivity;
import com.telmelor.example.ExampleGameActivity.PrintingCallBack;
import com.telmelor.example.MainLooper;
import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.billing.GooglePayManager;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.http.HttpClient;
import com.telmelor.lib.init.InitManager;
import com.telmelor.lib.login.LoginCallback;
import com.telmelor.lib.utils.ResUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stub.backend.BackendServer;
import stub.wallet.WalletProvider;

/**
 * The host of the SDK in a test, as the example game joins it: the backend stand-in, the wallet
 * stand-in and the example activity. Robolectric keeps static fields between the tests of one
 * class, so the SDK's singletons (the HTTP client with its pooled connections to the last
 * test's server among them) and login state are cleared first.
 */
public abstract class SdkHost {
    /**
     * Tests may replace this or set it to null, which is why stopHost checks it first.
     */
    protected BackendServer backend;
    protected ExampleGameActivity game;
    protected GameSdk sdk;
    /**
     * Registered at setup, so any test can read the answer to a logout.
     */
    protected PrintingCallBack logout;

    @Before
    public void startHost() throws Exception {
        // Every static field named instance in these classes is set to null, so the next
        // getInstance builds an object bound to this test's server and activity.
        for (Class<?> type : new Class<?>[]{GameSdk.class, InitManager.class, AccountManager.class, GooglePayManager.class, HttpClient.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals("instance")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // applied from the detail config only when the config gives a version
        DetailInfo.UPDATE_VERSION = 0;
        // Chained assignments reset both flags, and on the next lines every LoginConfig string, to
        // empty.
        GameCore.hasinit = GameCore.hasLogin = false;
        LoginConfig.uid = LoginConfig.token = LoginConfig.username = "";
        LoginConfig.facebook = LoginConfig.gmail = LoginConfig.email = LoginConfig.mobile = "";
        backend = BackendServer.start();
        Robolectric.setupContentProvider(WalletProvider.class, WalletProvider.AUTHORITY);
        // setup() takes the activity through create, start and resume before the SDK is handed it.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Android grants the manifest's normal permissions at install
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // The instance field was just nulled, so this is a new GameSdk.
        sdk = GameSdk.getInstance();
        logout = new PrintingCallBack("logout");
        sdk.setLogoutCallback(logout);
    }

    @After
    public void stopHost() {
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Both helpers block on MainLooper.waitFor until the callback holds an answer, then return it
     * for the caller to check.
     */
    protected PrintingCallBack init() throws Exception {
        PrintingCallBack init = new PrintingCallBack("init");
        sdk.init(game, init);
        MainLooper.waitFor("init", () -> init.answer != null);
        return init;
    }

    protected PrintingCallBack login() throws Exception {
        PrintingCallBack login = new PrintingCallBack("login");
        sdk.login(game, login);
        MainLooper.waitFor("login", () -> login.answer != null);
        return login;
    }

    /**
     * What the Facebook SDK hands on after a login (the profile request, which needs Facebook's
     * servers), given to the listener the SDK left waiting.
     */
    protected void facebookAnswers(String payload) throws Exception {
        // Reaches AccountManager's private facebookLogin, then its listener, and calls onResult
        // with the "facebook" tag, as a finished profile request would.
        Field loginField = AccountManager.class.getDeclaredField("facebookLogin");
        loginField.setAccessible(true);
        Object facebookLogin = loginField.get(AccountManager.getInstance());
        Field listener = facebookLogin.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        ((LoginCallback) listener.get(facebookLogin)).onResult("facebook", payload);
    }

    protected void closeDialogs() {
        // Dismisses every dialog shown so far, then idles so that work posted on dismiss has run
        // before the test goes on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Dialog dialog, String name) {
        // ResUtil.view maps the resource name to an id. The cast is unchecked, so a wrong T only
        // fails where the caller uses the view.
        return (T) dialog.findViewById(ResUtil.view(game, name));
    }

    protected void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        // Idles after the click so handlers the click posted have run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Taps a dialog's send-code button twice before the server answers: one countdown runs, a
     * second a tick, and no timer is left idle behind it.
     */
    protected void codeCountsDownOnce(Dialog dialog, String button) throws Exception {
        TextView code = view(dialog, button);
        int sent = calls("GET /users/sendVerifyCode");
        // The idle Timer thread count is taken before the taps so that only timers left by this
        // method are counted.
        long idleTimers = idleTimerThreads();
        code.performClick();
        // Two taps in a row: both requests must reach the backend and the button must end up
        // disabled.
        code.performClick();
        MainLooper.waitFor("both codes", () -> calls("GET /users/sendVerifyCode") == sent + 2 && !code.isEnabled());
        // 300 ms lets the first tick land. After that, each 1.5 s wait must lower the label by
        // exactly one second, 59s then 58s; two countdowns running together would lower it faster.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (String left : new String[]{"59s", "58s"}) {
            Thread.sleep(1500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(left, code.getText().toString());
        }
        // No more idle timers than before, so the countdown replaced by the second tap left no
        // waiting Timer thread.
        assertTrue(idleTimerThreads() <= idleTimers);
    }

    /** Timer threads waiting with no task: timers that were never cancelled. */
    private static long idleTimerThreads() {
        // java.util.Timer names its threads "Timer-N" by default, and such a thread sits in
        // WAITING when it has no task scheduled.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && t.getState() == Thread.State.WAITING).count();
    }

    /**
     * Counts exact matches of a "METHOD /path" string in the backend's request log.
     */
    protected int calls(String call) {
        // Locks the backend while reading calls, because requests are recorded on server threads
        // while tests poll.
        synchronized (backend) {
            int count = 0;
            for (String c : backend.calls) {
                if (c.equals(call)) {
                    count++;
                }
            }
            return count;
        }
    }
}
