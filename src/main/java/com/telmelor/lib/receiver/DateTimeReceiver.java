/*
 * Re-logs the player in when the system date changes during a session: on the date-changed
 * broadcast, and only while GameCore.hasLogin is set, it compares today's date with
 * GameCore.loginDateTime and, if they differ, runs AccountManager's auto login on the UI thread.
 */
package com.telmelor.lib.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.core.GameCore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (GameCore.hasLogin) {
            if (action != null && Intent.ACTION_DATE_CHANGED.equals(action)) {
                Date date = new Date();
                // Dates are compared as yyyy-MM-dd strings in the default time zone, so
                // loginDateTime must use the same format for an equal day to match.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String dayTime = format.format(date);
                if (!GameCore.loginDateTime.equals(dayTime)) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountManager.getInstance().autoLogin(context);
                        }
                    });

                }
            }
        }
    }


}
