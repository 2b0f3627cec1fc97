package com.telmelor.lib.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.telmelor.lib.bean.PayParams;
import com.telmelor.lib.bean.RoleParams;

import java.util.List;

/**
 * Api of each function point
 */

public interface ILogicApi {

    /**
     * Called from the Application, before any Activity exists; GameCore leaves it empty.
     */
    void initOnApplication(Context context);

    /**
     * init
     *
     * @param activity activity
     * @param callBack callBack
     */
    void init(Activity activity, CallBack callBack);
    /**
     * login
     *
     * @param context  context
     * @param callBack callBack
     */
    void login(Context context, CallBack callBack);

    /**
     * Reports an event with a price and currency.
     *
     * @param eventName
     * @param price
     * @param currency
     * @param isRevenueEvent
     */
    void eventName(String eventName,double price, String currency, boolean isRevenueEvent);

    /**
     * Reports an event with a value.
     *
     * @param eventName -
     * @param value     -
     */
    void eventName(String eventName,double value);

    /**
     * pay
     *
     * @param payParams -
     * @param context   -
     * @param callBack  -
     */
    void pay(Context context, PayParams payParams, CallBack callBack);



    /**
     * @param productIds google
     */
    void queryGoogleProduct(List<String> productIds);


    /**
     * GameCore keeps a single listener, so a later call replaces the earlier one.
     */
    void addCallback(IListener listeners);

    /**
     * report data
     *
     * @param roleParams -
     */
    void reportData(Context context, RoleParams roleParams);


    /**
     * Shares without reporting an outcome; use the overload with a CallBack to get one.
     */
    void facebookShareWithBitmap(Activity activity);

    void facebookShareWithBitmap(Activity activity, CallBack callBack);

    void loadPrivacyPolicy(Context context);

    /**
     * GameCore.logout calls this callback, when set, before the saved login is cleared.
     */
    void setLogoutCallback( CallBack callBack);

    /**
     * GameCore shows the settings only after init and login; otherwise it shows a toast and
     * returns.
     */
    void loadSetting(Context context, RoleParams roleParams);

    void logout(Context context);

     /**
      * GameCore starts the activity from the Activity stored by init, so init must come first.
      */
     void showCS(RoleParams roleParams);

    /**
     * GameCore forwards results to the login flow and then always to Google billing.
     */
    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onResume(Context context);


    void onPause(Context context);

    /**
     * onStop
     */
    void onStop(Context context);

    /**
     * onDestroy
     */
    void onDestroy(Context context);

    /**
     * onCreate
     */
    void onCreate(Context context, Bundle savedInstanceState);

    /**
     * onRestart
     */
    void onRestart(Context context);

    /**
     * onStart
     */
    void onStart(Context context);
    /**
     * onNewIntent
     */
    void onNewIntent(Context context, Intent intent);


    /**
     * onConfigurationChanged
     */
    void onConfigurationChanged(Context context, Configuration newConfig);

    /**
     * onSaveInstanceState
     */
    void onSaveInstanceState(Context context, Bundle outState);
    /**
     * Back key event
     */
    boolean onBackPressed(Context context);
     /**
     * exit
     */
    void exitGame(Context context);

    /**
     * exit
     */
    void exitGame(Context context, CallBack callBack);
    /**
     * getUrl
     * @return the game url
     */
    String getGameUrl();

  
}
