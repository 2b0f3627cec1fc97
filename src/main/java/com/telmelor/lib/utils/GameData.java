/*
 * Holds the SDK's game settings as static fields that the rest of the library reads directly,
 * filled once by loadGame from a Properties object and the app context. Values derived here, such
 * as SDK_URL_File, feed other static initializers, so loadGame must run before code that depends
 * on them.
 */
package com.telmelor.lib.utils;

import android.content.Context;

import com.telmelor.lib.config.ConfigFlags;
import com.telmelor.lib.utils.prefs.AppPrefs;

import java.util.Properties;

/**
 * @Description 游戏基本数据
 */
public class GameData {
    //游戏信息
    public static String PACKAGE_NAME = "";
    public static String GAME_ID = "";
    public static String PAY_URL = "";
    public static String REPORT_URL = "";
    public static String ADJUST_TOKEN = "";
    public static long ADJUST_SECRETID;
    public static String SDK_AD_ID = "";
    public static long ADJUST_INFO1;
    public static long ADJUST_INFO2;
    public static long ADJUST_INFO3;
    public static long ADJUST_INFO4;
    public static long HK_CL;
    /**
     * Defaults to "4", and loadGame resets it to "4" whenever hk_channel is absent, as it does for
     * PF with pf.
     */
    public static String HKDTORID = "4";
    public static String CPYID = "";
    public static String PF = "4";
    public static String CUSTOMERSERVICEID = "4";

    public static String SDK_VERSION = "1.9.2"; //版本号
    public static String SDK_URL = ""; //sdk请求url.
    /**
     * Set by loadGame to the second dot-separated part of SDK_URL and used as the file-name prefix
     * in ConfigFileUtils.
     */
    public static String SDK_URL_File = ""; //sdk配置文件前缀

    public static String WALLETPACKAGE = "com.rocketsafepay.wallet";
    public static String WALLETCLASS = "com.rocketsafepay.wallet.view.act.MainActivity";

    /**
     * 加载游戏基本数据
     */
    public static void loadGame(Context context, Properties prop) {

        // A null prop leaves every field untouched, PACKAGE_NAME included. A missing key keeps the
        // current value for some fields but resets others to "", 0 or "4".
        if (prop != null) {
            PACKAGE_NAME = context.getPackageName();
            GAME_ID = (prop.getProperty("GAME_ID") != null) ? prop.getProperty("GAME_ID") : GAME_ID;
            PAY_URL = (prop.getProperty("PAY_URL") != null) ? prop.getProperty("PAY_URL") : PAY_URL;
            SDK_URL = (prop.getProperty("SDK_URL") != null) ? prop.getProperty("SDK_URL") : SDK_URL;
            // The property value just read is replaced by what AppPrefs.getSdkUrl returns, so the
            // stored preference decides SDK_URL.
            SDK_URL = AppPrefs.getSdkUrl(context);
            REPORT_URL = (prop.getProperty("REPORT_URL") != null) ? prop.getProperty("REPORT_URL") : REPORT_URL;
            ADJUST_TOKEN = (prop.getProperty("adjust") != null) ? prop.getProperty("adjust") : "";
            // Long.parseLong throws NumberFormatException for a present but non-numeric value;
            // loadGame lets it propagate, leaving the later fields unassigned.
            ADJUST_SECRETID = (prop.getProperty("ad_id") != null) ? Long.parseLong(prop.getProperty("ad_id")) : 0;
            SDK_AD_ID = (prop.getProperty("sdk_ad_id") != null) ? prop.getProperty("sdk_ad_id") : SDK_AD_ID;
            ADJUST_INFO1 = (prop.getProperty("ad_info1") != null) ? Long.parseLong(prop.getProperty("ad_info1")) : 0;
            ADJUST_INFO2 = (prop.getProperty("ad_info2") != null) ? Long.parseLong(prop.getProperty("ad_info2")) : 0;
            ADJUST_INFO3 = (prop.getProperty("ad_info3") != null) ? Long.parseLong(prop.getProperty("ad_info3")) : 0;
            ADJUST_INFO4 = (prop.getProperty("ad_info4") != null) ? Long.parseLong(prop.getProperty("ad_info4")) : 0;
            HKDTORID = (prop.getProperty("hk_channel") != null) ? prop.getProperty("hk_channel") : "4";
            PF = (prop.getProperty("pf") != null) ? prop.getProperty("pf") : "4";
            CUSTOMERSERVICEID = (prop.getProperty("CSID") != null) ? prop.getProperty("CSID") : CUSTOMERSERVICEID;
            CPYID = (prop.getProperty("CPYID") != null) ? prop.getProperty("CPYID") : CPYID;
            if (prop.getProperty("logDebug") != null)
                ConfigFlags.logDebug = prop.getProperty("logDebug").equals("1");
            if (prop.getProperty("Debug") != null)
                ConfigFlags.debug = prop.getProperty("Debug").equals("1");
            HK_CL = (prop.getProperty("cl") != null) ? Long.parseLong(prop.getProperty("cl")) : 0;
            if (!SDK_URL.equals("")) {
                String[] temp = SDK_URL.split("\\.");
                SDK_URL_File = temp[1];
            }

        }
    }


}
