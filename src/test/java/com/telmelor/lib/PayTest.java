/*
 * Covers the routes a pay call takes after its order is created. The backend settings pick the
 * route: Google billing by default, the wallet app when bag is enabled, a browser page when qzfUrl
 * is set, or the channel when GameData.HK_CL is 1. pay() fires the request without waiting, so
 * each test waits for the effect of its own route: a toast, a started activity, a dialog or an
 * order on the backend. loggedIn() runs init and login first, because pay before login is refused.
 */
package com.telmelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.telmelor.example.ExampleGameActivity.PrintingCallBack;
import com.telmelor.example.MainLooper;
import com.telmelor.lib.bean.GoogleProductInfo;
import com.telmelor.lib.bean.PayParams;
import com.telmelor.lib.callback.IListener;
import com.telmelor.lib.ui.dialogs.TipsDialog;
import com.telmelor.lib.utils.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import stub.wallet.WalletPay;
import stub.wallet.WalletProvider;

/** Job 6: pay, from the order to the wallet, the pay page, Google billing or the channel. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkHost {

    /**
     * The same 600-unit gem_60 order for server 1 and role 10001 is used in every test.
     */
    private PrintingCallBack pay() {
        PayParams params = new PayParams();
        params.setMoney(600);
        params.setProductID("gem_60");
        params.setServerID("1");
        params.setRoleID("10001");
        params.setRoleName("hero");
        PrintingCallBack pay = new PrintingCallBack("pay");
        sdk.pay(game, params, pay);
        return pay;
    }

    /**
     * Closing the login popup keeps latestDialog from returning it in place of the pay flow's
     * dialogs.
     */
    private void loggedIn() throws Exception {
        init();
        login();
        closeDialogs();
    }

    @Test
    public void payBeforeLoginOnlyShowsToast() throws Exception {
        init();
        PrintingCallBack pay = pay();
        // Refused before any order request is sent, and the callback is never answered.
        assertEquals("login first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("POST /orders/create"));
        assertNull(pay.answer);
    }

    @Test
    public void googleBillingIsUnavailableSoNothingIsPaid() throws Exception {
        loggedIn();
        PrintingCallBack pay = pay();
        // Robolectric has no billing service, so the default route ends in this toast, after the
        // order has been created with the player's uid.
        MainLooper.waitFor("billing message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("100001", backend.orders.get(0).getString("uid"));
        assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        assertNull(pay.answer);
    }

    @Test
    public void walletResultReachesPayCallback() throws Exception {
        // Enabling bag routes the order to the wallet app.
        backend.settings.getJSONObject("order").getJSONObject("bag").put("enable", 1);
        loggedIn();
        PrintingCallBack pay = pay();
        MainLooper.waitFor("order", () -> backend.orders.size() == 1);
        // The wallet activity must have been started for a result before WalletPay.answer can
        // return code 200 to it.
        MainLooper.waitFor("wallet", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        assertTrue(WalletPay.answer(game, 200, "paid"));
        assertEquals("success paid", pay.answer);
        Uri records = Uri.parse("content://" + WalletProvider.AUTHORITY + "/db_pay");
        // The paid order leaves one db_pay row, the kind InitTest shows being resent and removed
        // on the next init.
        assertEquals(1, game.getContentResolver().query(records, null, null, null, null).getCount());

        PrintingCallBack cancelled = pay();
        MainLooper.waitFor("wallet", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // A result code of -1 reaches the callback as "failure -1 cancel".
        assertTrue(WalletPay.answer(game, -1, "cancelled"));
        assertEquals("failure -1 cancel", cancelled.answer);
    }

    @Test
    public void missingWalletShowsTipsWithItsLink() throws Exception {
        backend.settings.getJSONObject("order").getJSONObject("bag").put("enable", 1);
        loggedIn();
        // checkActivities(true) makes Robolectric throw when no activity resolves the intent, as
        // on a phone without the wallet. It is turned off again before btn_go so the link intent
        // is recorded and not rejected.
        shadowOf(game.getApplication()).checkActivities(true);
        pay();
        MainLooper.waitFor("tips", () -> latestDialog() instanceof TipsDialog);
        Dialog tips = latestDialog();
        assertEquals("Please install the wallet app", this.<TextView>view(tips, "tv_msg").getText().toString());
        shadowOf(game.getApplication()).checkActivities(false);
        click(tips, "btn_go");
        assertEquals("http://127.0.0.1:18931/static/privacy.html", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void payPageOpensInBrowser() throws Exception {
        // A qzfUrl routes the order to a page; {base} comes back as the backend's own address, as
        // the asserted URL shows.
        backend.settings.getJSONObject("order").put("qzfUrl", "{base}/static/privacy.html");
        loggedIn();
        pay();
        MainLooper.waitFor("pay page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:18931/static/privacy.html", page.getDataString());
    }

    @Test
    public void channelPayCreatesOrderForChannel() throws Exception {
        loggedIn();
        // HK_CL 1 hands the order to the channel: the order is created, but the pay callback gets
        // no answer here.
        GameData.HK_CL = 1;
        PrintingCallBack pay = pay();
        MainLooper.waitFor("order", () -> backend.orders.size() == 1);
        assertEquals("100001", backend.orders.get(0).getString("uid"));
        assertNull(pay.answer);
    }

    @Test
    public void productQueryReportsBillingNotReady() throws Exception {
        init();
        // The one-element array lets the anonymous listener write back the code it receives. It is
        // read straight after the query, so the listener must be called before queryGoogleProduct
        // returns.
        final int[] code = {1};
        sdk.addCallback(new IListener() {
            @Override
            public void googleConnection(int c, String msg) {
            }

            @Override
            public void googleproductInfo(int c, List<GoogleProductInfo> productList) {
                code[0] = c;
            }

            @Override
            public void accountBind(int c, String message, String accountJson) {
            }
        });
        // Billing never connects under Robolectric, so the product query must report
        // RESPONSECODE_FAIL.
        sdk.queryGoogleProduct(Collections.singletonList("com.telmelor.game.gem60"));
        assertEquals(IListener.RESPONSECODE_FAIL, code[0]);
    }
}
