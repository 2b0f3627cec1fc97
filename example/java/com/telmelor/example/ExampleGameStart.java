/*
 * Runs one session of the SDK in the order a game would: start the local backend, register the
 * wallet provider, create the Activity, then call init, login, pay, loadSetting and exitGame.
 * After every asynchronous step, MainLooper.waitFor waits for that step's callback or side effect.
 * closeDialogs then clears what the step left on screen before the next step starts. The backend
 * is stopped in finally, even when a wait times out.
 */
package com.telmelor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;

import com.telmelor.example.ExampleGameActivity.PrintingCallBack;
import com.telmelor.lib.GameSdk;
import com.telmelor.lib.bean.PayParams;
import com.telmelor.lib.bean.RoleParams;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.wallet.WalletProvider;

/**
 * Starts the SDK as a game would: the backend stand-in on 127.0.0.1, the app under Robolectric
 * with the project's manifest, resources and assets, and the example game calling init, login,
 * pay, loadSetting and exitGame. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {

    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start();
        Robolectric.setupContentProvider(WalletProvider.class, WalletProvider.AUTHORITY);
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            GameSdk sdk = GameSdk.getInstance();
            sdk.setLogoutCallback(new PrintingCallBack("logout"));

            PrintingCallBack init = new PrintingCallBack("init");
            sdk.init(game, init);
            MainLooper.waitFor("init", () -> init.answer != null);

            PrintingCallBack login = new PrintingCallBack("login");
            sdk.login(game, login);
            MainLooper.waitFor("login", () -> login.answer != null);
            // LoginConfig.uid is written when the login answer is handled, so it is read only
            // after waiting for the login callback.
            System.out.println("[example] logged in as uid " + LoginConfig.uid);
            closeDialogs();

            PayParams payParams = new PayParams();
            // Money is in cents, so 600 is 6.00.
            payParams.setMoney(600);
            payParams.setProductID("gem_60");
            payParams.setServerID("1");
            payParams.setRoleID("10001");
            payParams.setRoleName("hero");
            PrintingCallBack pay = new PrintingCallBack("pay");
            // Order count before paying. The wait below looks for a larger count, and the new
            // order is then read at this index; for example, with 3 earlier orders the new one is
            // orders.get(3).
            int orders = backend.orders.size();
            sdk.pay(game, payParams, pay);
            // Both conditions must hold: the order has reached the backend and a toast has
            // appeared. The toast's text is printed as the billing answer.
            MainLooper.waitFor("order", () -> backend.orders.size() > orders && ShadowToast.getLatestToast() != null);
            System.out.println("[example] pay: order " + backend.orders.get(orders).getString("out_trade_no")
                    + ", Google billing says: " + ShadowToast.getTextOfLatestToast());
            closeDialogs();

            RoleParams role = new RoleParams();
            sdk.loadSetting(game, role);
            // loadSetting answers with a dialog instead of a callback, so the class of the latest
            // shown dialog is printed.
            System.out.println("[example] loadSetting shows " + ShadowDialog.getLatestDialog().getClass().getSimpleName());
            closeDialogs();

            PrintingCallBack exit = new PrintingCallBack("exitGame");
            sdk.exitGame(game, exit);
            MainLooper.waitFor("exit dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog exitDialog = ShadowDialog.getLatestDialog();
            ((Button) exitDialog.findViewById(ResUtil.view(game, "btn_yes"))).performClick();
            // The exitGame callback answers only after yes is clicked.
            MainLooper.waitFor("exit", () -> exit.answer != null);
        } finally {
            backend.stop();
        }
    }

    private static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }
}
