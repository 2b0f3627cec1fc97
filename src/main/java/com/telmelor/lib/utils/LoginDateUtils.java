/*
 * Records today's date as yyyy-MM-dd text, in the device's default time zone, into
 * GameCore.loginDateTime.
 */
package com.telmelor.lib.utils;

import com.telmelor.lib.core.GameCore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginDateUtils {

    public static void logLoginDate(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        GameCore.loginDateTime = sdf.format(date);
    }
}
