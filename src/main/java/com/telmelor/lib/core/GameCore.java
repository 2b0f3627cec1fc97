/*
 * Abstract SDK facade that game code calls for init, login, payment, sharing, dialogs and activity
 * lifecycle, with a subclass supplying a platform implementation through getPlatform. When
 * GameData.HK_CL is 1, init, login, pay, logout, exit and activity results go to that platform
 * object; otherwise login and payment go to AccountManager and GooglePayManager. Lifecycle calls,
 * reportData and setLogoutCallback reach the platform in every mode, which creates it lazily and
 * caches it in the static api field. State such as init and login flags, the current activity,
 * role data and callbacks sits in static fields. Init must precede login, pay, sharing and
 * settings, and login must precede pay and settings; otherwise those methods only show a toast.
 */
package com.telmelor.lib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.adjust.AdjustTracker;
import com.telmelor.lib.billing.GooglePayManager;
import com.telmelor.lib.bean.PayParams;
import com.telmelor.lib.bean.RoleParams;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.callback.IListener;
import com.telmelor.lib.callback.ILogicApi;
import com.telmelor.lib.init.InitManager;
import com.telmelor.lib.receiver.DateTimeReceiver;
import com.telmelor.lib.ui.CustomerServiceActivity;
import com.telmelor.lib.ui.dialogs.ExitDialog;
import com.telmelor.lib.ui.dialogs.PrivacyPolicyDialog;
import com.telmelor.lib.ui.dialogs.RateDialog;
import com.telmelor.lib.ui.dialogs.SettingDialog;
import com.telmelor.lib.utils.FacebookShare;
import com.telmelor.lib.utils.GameData;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.PayRecordStore;
import com.telmelor.lib.utils.device.DeviceUtil;
import com.telmelor.lib.utils.prefs.AppPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GameCore implements ILogicApi {
    /**
     * Static so all instances and other classes share one login and init state; init resets both
     * to false.
     */
    public static boolean hasLogin;// 是否登录
    public static boolean hasinit;// 是否初始化
    /**
     * Set by init; showCS starts its activity from this field, so init must run before showCS.
     */
    public static Activity mActivity;
    /**
     * Bound to the main looper, so posted exit dialogs and resend messages run on the UI thread.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // 重新提交google订单
            if (msg.what == whatResendPayRecords) {
                List<Map<String, String>> records = PayRecordStore.payRecords;
                if (records != null && records.size() > 0) {
                    for (int index = 0; index < PayRecordStore.payRecords.size(); index++) {
                        Map<String, String> map = PayRecordStore.payRecords.get(index);
                        String posturl = map.get("posturl");
                        // The params passed on are a new map filled from the record, not the
                        // stored map itself.
                        Map<String, String> params = new HashMap<String, String>();
                        params.putAll(map);
                        PayRecordStore.postPayNotify(posturl, map.get("out_trade_no"), params);
                    }
                }
            }
        }
    };
    /**
     * Platform implementation from getPlatform, created on first use and then reused; each
     * forwarding method checks it for null first.
     */
    public static ILogicApi api;
    public static String gameUrl = "";

    public static RoleParams roleParams; // 游戏角色相关信息
    public static CallBack payCallBack;
    public static CallBack loginCallBack;
    public static CallBack logoutCallBack;
    public static IListener iListener;
    public static String loginDateTime = "";
    public static final int whatResendPayRecords = 10101; // 重新提交google订单的消息id
    /**
     * Registered in onCreate for date-change broadcasts and unregistered in onDestroy; null means
     * it is not currently registered.
     */
    private DateTimeReceiver receiver;

    /**
     * Subclass hook returning the platform ILogicApi; it is called again only while api is still
     * null.
     */
    public abstract ILogicApi getPlatform();

    @Override
    public void initOnApplication(Context context) {

    }

    @Override
    public void init(final Activity activity, final CallBack callBack) {
        Logger.d("==================oninit=================");
        mActivity = activity;
        DeviceUtil.getMemory(activity);
        // Both flags are cleared before InitManager runs, so a repeated init blocks login and pay
        // until they are set again.
        hasinit = false;
        hasLogin = false;
        InitManager.getInstance().init(activity, new CallBack() {
            @Override
            public void onSuccess(String result) {
                // In platform mode the game's callback goes to the platform's init and is not
                // called here; otherwise the InitManager result string goes straight to the game.
                if (GameData.HK_CL == 1) {
                    if (api == null) {
                        api = getPlatform();
                    }
                    api.init(activity, callBack);
                } else {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Init failures are forwarded unchanged in both modes.
                callBack.onFailure(code, msg);
            }

        });
    }

    @Override
    public void addCallback(IListener listeners) {
        iListener = listeners;
        Logger.d("==================addCallback=================");
    }

    @Override
    public void login(final Context context, CallBack callBack) {
        Logger.d("==================login=================");
        if (!hasinit) {
            Toast.makeText(context, "init first", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before dispatch; AccountManager.login takes no callback, so this static field is
        // the only handle this class keeps for the non-platform flow.
        loginCallBack = callBack;
        if (GameData.HK_CL == 1) {
            if (api == null) {
                api = getPlatform();
            }
            api.login(context, callBack);
        } else {
            AccountManager.getInstance().login(context);
        }

    }


    @Override
    public void logout(Context context) {
        Logger.d("==================logout=================");
        // Platform logout runs first, then the flag is cleared, then the game's callback gets an
        // empty string, and only after that is the saved user data overwritten with an empty
        // string.
        if (GameData.HK_CL == 1) {
            if (api == null) {
                api = getPlatform();
            }
            api.logout(context);
        }
        hasLogin = false;
        // The callback, when the game set one, fires before the saved login is cleared.
        if (logoutCallBack != null) {
            logoutCallBack.onSuccess("");
        }
        AppPrefs.saveUserData(context, "");

    }

    @Override
    public void eventName(String eventName,double price, String currency, boolean isRevenueEvent) {
        AdjustTracker.logEvent(eventName,price,currency,isRevenueEvent);
    }
    @Override
    public void eventName(String eventName,double value) {
        // Logged as a revenue event with an empty currency; for example, eventName("x", 1.5) logs
        // price 1.5, currency "" and revenue true.
        AdjustTracker.logEvent(eventName,value,"",true);
    }

    @Override
    public void pay(final Context context, PayParams payParams, CallBack callBack) {
        Logger.d("==================pay=================");
        if (!hasinit) {
            Toast.makeText(context, "init first", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasLogin) {
            Toast.makeText(context, "login first", Toast.LENGTH_SHORT).show();
            return;
        }

        // Kept in payCallBack in both modes; requestOrder receives no callback, so in Google mode
        // this static field is the only link back to the game.
        payCallBack = callBack;
        if (GameData.HK_CL == 1) {
            if (api == null) {
                api = getPlatform();
            }
            api.pay(context, payParams, payCallBack);
        } else {
            GooglePayManager.getInstance().requestOrder(context, payParams);
        }
    }


    @Override
    public void queryGoogleProduct(List<String> productIds) {
        Logger.d("==================queryGoogleProduct=================");
        // Goes to GooglePayManager whatever HK_CL is, and has no init check.
        GooglePayManager.getInstance().queryProductDetails(productIds);
    }

    @Override
    public void reportData(Context context, RoleParams rParams) {
        // rParams must not be null, because its toString is called before forwarding; the data
        // goes to the platform in every mode.
        Logger.d("==================reportData=================" + rParams.toString());
        if (api == null) {
            api = getPlatform();
        }
        api.reportData(context, rParams);
    }


    @Override
    public void exitGame(final Context context) {
        Logger.d("==================exit=================");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Confirming casts context to Activity and finishes it, so context must be an
                // Activity; onFailure is empty, so nothing happens on that path.
                ExitDialog exitDialog = new ExitDialog(context, new CallBack() {
                    @Override
                    public void onSuccess(String data) {
                        ((Activity) context).finish();
                        System.gc();
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                });
                exitDialog.show();
            }

        });

    }

    @Override
    public String getGameUrl() {
        return gameUrl;
    }

    @Override
    public void exitGame(Context context, CallBack callBack) {
        Logger.d("==================exit=================");
        // In platform mode the platform exit runs and the SDK exit dialog is also shown with the
        // same callback, so both may report to it.
        if (GameData.HK_CL == 1) {
            if (api == null) {
                api = getPlatform();
            }
            api.exitGame(context, callBack);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ExitDialog exitDialog = new ExitDialog(context, callBack);
                exitDialog.show();
            }

        });
    }

    @Override
    public void facebookShareWithBitmap(Activity activity) {
        if (!hasinit) {
            Toast.makeText(activity, "init first", Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.d("==================facebookShareWithBitmap=================");
        // Shares without a callback, passing null to FacebookShare.
        FacebookShare.share(activity, null);

    }

    @Override
    public void facebookShareWithBitmap(Activity activity, CallBack callBack) {
        if (!hasinit) {
            Toast.makeText(activity, "init first", Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.d("==================facebookShareWithBitmap  callBack=================");
        FacebookShare.share(activity, callBack);
    }

    @Override
    public void loadPrivacyPolicy(final Context context) {
        Logger.d("==================loadPrivacyPolicy=================");
        PrivacyPolicyDialog privacyPolicy = new PrivacyPolicyDialog(context);
        privacyPolicy.show();

    }


    @Override
    public void loadSetting(Context context, RoleParams rParams) {
        // Stored before the init and login checks, so roleParams is updated even when the dialog
        // is refused.
        roleParams = rParams;
        Logger.d("==================loadSetting=================" + rParams.toString());
        if (!hasinit) {
            Toast.makeText(context, "init first", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasLogin) {
            Toast.makeText(context, "login first", Toast.LENGTH_SHORT).show();
            return;
        }
        SettingDialog settingDialog = new SettingDialog(context);
        settingDialog.show();

    }

    @Override
    public void setLogoutCallback(CallBack callBack) {
        Logger.d("==================logoutCallback=================");
        // Kept locally for logout and also handed to the platform in every mode, which creates the
        // platform object if it is absent.
        logoutCallBack = callBack;
        if (api == null) {
            api = getPlatform();
        }
        api.setLogoutCallback(callBack);

    }

    @Override
    public void showCS(RoleParams rParams) {
        // The role data is stored in the static roleParams before the customer-service screen is
        // started from mActivity.
        roleParams = rParams;
        Logger.d("=======================showAihelp========================" + rParams.toString());
        mActivity.startActivity(new Intent(mActivity, CustomerServiceActivity.class));
    }

    @Override
    public boolean onBackPressed(Context context) {
        // Never consumes the back key; it returns false in all cases.
        return false;
    }


    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        Logger.d("==================OnActivityResult=================");
        // Results go to the platform or to AccountManager depending on HK_CL, and GooglePayManager
        // receives every result in both modes.
        if (GameData.HK_CL == 1) {
            if (api == null) {
                api = getPlatform();
            }
            api.onActivityResult(context, requestCode, resultCode, data);

        }else{
            AccountManager.getInstance().onActivityResult(requestCode,resultCode,data);
        }
        GooglePayManager.getInstance().onActivityResult(context, requestCode, resultCode, data);

    }

    // 将结果转交给账号登录流程
    public void onActivityResultChannel(Context context, int requestCode, int resultCode, Intent data) {
        // Sends results only to AccountManager, skipping both the platform and GooglePayManager.
        AccountManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }


    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        // This and the lifecycle methods below forward to the platform whatever HK_CL is, creating
        // it on the first call.
        if (api == null) {
            api = getPlatform();
        }
        api.onConfigurationChanged(context, newConfig);
        Logger.d("==================onCofigurationChanged=================");
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        Logger.d("==================oncreate=================");
        if (api == null) {
            api = getPlatform();
        }
        api.onCreate(context, savedInstanceState);
        // The null check keeps one registration per instance if onCreate runs again.
        if (receiver == null) {
            receiver = new DateTimeReceiver();
            IntentFilter filter=new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            context.registerReceiver(receiver,filter);
        }
    }

    @Override
    public void onRestart(Context context) {
        if (api == null) {
            api = getPlatform();
        }
        api.onRestart(context);
        Logger.d("==================onRestart=================");
    }

    @Override
    public void onResume(Context context) {
        // Returns early until both init and login are done; the non-short-circuit | gives the same
        // result as || here, because both operands are plain field reads.
        if (!hasinit | !hasLogin) {
            return;
        }
        if (api == null) {
            api = getPlatform();
        }
        api.onResume(context);
        // In Google mode, purchases are queried through GooglePayManager on every resume after
        // login.
        if (GameData.HK_CL == 0) {
            GooglePayManager.getInstance().queryPurchases();

        }
        Logger.d("==================onResume=================");
    }

    @Override
    public void onStart(Context context) {
        if (api == null) {
            api = getPlatform();
        }
        api.onStart(context);
        Logger.d("==================onStart=================");
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        if (api == null) {
            api = getPlatform();
        }
        api.onNewIntent(context, intent);
        Logger.d("==================onNewIntent=================");

    }


    @Override
    public void onPause(Context context) {
        if (api == null) {
            api = getPlatform();
        }
        api.onPause(context);

        Logger.d("==================onPause=================");
    }

    @Override
    public void onStop(Context context) {
        if (api == null) {
            api = getPlatform();
        }
        api.onStop(context);
        Logger.d("==================onStop=================");
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
        if (api == null) {
            api = getPlatform();
        }
        api.onSaveInstanceState(context, outState);
        Logger.d("==================onSaveInstanceState=================");

    }

    @Override
    public void onDestroy(Context context) {
        if (api == null) {
            api = getPlatform();
        }
        api.onDestroy(context);
        // InitManager is released on every destroy, so a later use needs init again.
        InitManager.getInstance().release();
        Logger.d("==================onDestroy=================");
        if (receiver != null) {
            // Must use the same context that registered in onCreate; Android throws
            // IllegalArgumentException for a receiver that context never registered.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }


    // show GIF
    public void showGif(Activity context) {
        // Requires only init, not login, before showing RateDialog.
        if (!hasinit) {
            Toast.makeText(context, "init first", Toast.LENGTH_SHORT).show();
            return;
        }

        RateDialog rateDialog = new RateDialog(context);
        rateDialog.show();

    }
}
