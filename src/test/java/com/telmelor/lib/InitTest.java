/*
 * Checks init against the local backend that SdkHost starts. Each test first edits
 * backend.settings, then calls sdk.init and drives the Robolectric main looper until the
 * PrintingCallBack holds an answer. Between the call and that answer, the SDK writes the detail
 * config into static config and prefs, keeps retrying while the server is down, and holds success
 * back behind the update or maintenance dialog. A saved wallet record is resent during init.
 * Settings are changed before sdk.init so that the answer init receives already carries them.
 */
package com.telmelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.telmelor.example.ExampleGameActivity.PrintingCallBack;
import com.telmelor.example.MainLooper;
import com.telmelor.lib.config.UrlConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.ui.dialogs.NoticeDialog;
import com.telmelor.lib.ui.dialogs.UpdateDialog;
import com.telmelor.lib.utils.ConfigFileUtils;
import com.telmelor.lib.utils.prefs.AppPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.TimeZone;

import stub.backend.BackendServer;
import stub.wallet.WalletProvider;

/** Job 2: init, from the detail config to the game's success callback. */
@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkHost {

    @Test
    public void initAppliesDetailConfigAndSucceeds() throws Exception {
        // init() returns only after the callback has answered, so the static config read below is
        // already final.
        PrintingCallBack init = init();
        assertEquals("success 初始化成功", init.answer);
        assertTrue(GameCore.hasinit);
        assertEquals("http://127.0.0.1:18931/static/cs.html", UrlConfig.CUSTOMERSERVICE);
        assertEquals("1", AppPrefs.getActivatedFlag(game));
        assertEquals("http://127.0.0.1:18931/static/game.html", sdk.getGameUrl());
        // The country list is polled rather than asserted at once, since ConfigFileUtils.sdkCode
        // may still be empty when the success answer lands.
        MainLooper.waitFor("country list", () -> ConfigFileUtils.sdkCode.contains("Philippines"));
    }

    @Test
    public void unreachableServerIsRetriedUntilItAnswers() throws Exception {
        // Setting backend to null after stopping it makes stopHost skip the stop if the test ends
        // before the server is started again.
        backend.stop();
        backend = null;
        PrintingCallBack init = new PrintingCallBack("init");
        sdk.init(game, init);
        // Five rounds of 100 ms real sleep and one second of looper time give the network thread
        // time to fail and the retries time to be scheduled; no answer may come during them.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNull(init.answer);
        assertFalse(GameCore.hasinit);
        backend = BackendServer.start();
        // Up to 100 rounds of 50 ms real and 500 ms looper time, ending on the first answer: a
        // retry scheduled up to 50 s of looper time ahead still fires.
        for (int i = 0; i < 100 && init.answer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("success 初始化成功", init.answer);
    }

    @Test
    public void newerVersionShowsUpdateDialogThenSucceeds() throws Exception {
        // A version of "99" in the upgrade block marks the config as newer, which makes init stop
        // at the UpdateDialog.
        backend.settings.getJSONObject("detail").getJSONObject("upgrade").put("version", "99");
        PrintingCallBack init = new PrintingCallBack("init");
        sdk.init(game, init);
        MainLooper.waitFor("update dialog", () -> latestDialog() instanceof UpdateDialog);
        Dialog update = latestDialog();
        click(update, "btn_yes");
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.telmelor.lib", store.getDataString());
        MainLooper.waitFor("init", () -> init.answer != null);
        assertEquals("success 初始化成功", init.answer);
    }

    @Test
    public void maintenanceNoticeCountsDownBeforeSuccess() throws Exception {
        JSONObject mtn = backend.settings.getJSONObject("detail").getJSONObject("mtn");
        // Switch "1" turns the notice on; hold is counted in seconds, as the 120 in the next test
        // showing 00:01:59 bears out.
        mtn.put("switch", "1");
        mtn.put("hold", "2");
        PrintingCallBack init = new PrintingCallBack("init");
        sdk.init(game, init);
        MainLooper.waitFor("notice", () -> latestDialog() instanceof NoticeDialog);
        assertNull(init.answer);
        // Three seconds of looper time run past the two-second hold, so the countdown ends and
        // success is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("success 初始化成功", init.answer);
    }

    @Test
    public void maintenanceNoticeExitClosesGame() throws Exception {
        backend.settings.getJSONObject("detail").getJSONObject("mtn").put("switch", "1").put("hold", "120");
        // a zone with a half-hour offset does not shift the minutes left
        TimeZone zone = TimeZone.getDefault();
        // Kolkata's +5:30 offset would show up as a half-hour error if the remaining time were
        // built from wall-clock fields; 120 s must still read as one second under two minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            sdk.init(game, new PrintingCallBack("init"));
            MainLooper.waitFor("notice", () -> latestDialog() instanceof NoticeDialog);
            assertEquals("00:01:59", this.<TextView>view(latestDialog(), "tv_time").getText().toString());
        } finally {
            // Restoring the zone in finally keeps later tests in the same JVM on the original
            // default, even if the assertion fails.
            TimeZone.setDefault(zone);
        }
        // Exit must finish the activity and kill the process; ShadowProcess only records the kill,
        // so the test JVM keeps running.
        click(latestDialog(), "btn_fb");
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void pendingWalletRecordIsResentAndRemoved() throws Exception {
        // A row in the wallet provider's db_pay table with order id, body and the googlepay URL is
        // what a paid but unconfirmed order leaves behind.
        ContentValues values = new ContentValues();
        values.put("order_id", "T1");
        values.put("json_str", "{\"out_trade_no\":\"T1\",\"money\":\"600\"}");
        values.put("url_str", UrlConfig.googlepay);
        Uri records = Uri.parse("content://" + WalletProvider.AUTHORITY + "/db_pay");
        game.getContentResolver().insert(records, values);
        init();
        // Init must resend the row as exactly one PATCH and then delete it; the poll waits for the
        // table to be empty before the call count is checked.
        MainLooper.waitFor("record removed", () -> game.getContentResolver().query(records, null, null, null, null).getCount() == 0);
        assertEquals(1, calls("PATCH /orders/googlePay"));
    }
}
