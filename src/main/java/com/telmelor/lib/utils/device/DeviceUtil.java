/*
 * Static helpers that read device, app, storage and locale details from Android APIs and return
 * them as strings or JSON. The app name, version code and version name are cached in static
 * fields, and initDeviceInfo fills all three. getDevid builds a device id by falling back from
 * ANDROID_ID to the IMEI, then to a hash of a MAC address plus a pseudo-ID from Build fields.
 * getMacAddress picks its MAC source by API level. getCustomerServiceInfo adds role, game and
 * device fields to the JSON that getMemory starts. loadConfig reads a properties asset and passes
 * it to GameData.
 */
package com.telmelor.lib.utils.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.telmelor.lib.bean.RoleParams;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.utils.Common;
import com.telmelor.lib.utils.GameData;
import com.telmelor.lib.utils.HashUtil;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.permission.PermissionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

    private static String _appName = "";
    /**
     * Empty string means not loaded yet; the getters below load on first use.
     */
    private static String _versionName = "";
    private static String _versionCode = "";

    public static String formateFileSize(Context context, long size) {
        // Turns a byte count into a size string with units, formatted for the context's locale.
        return Formatter.formatFileSize(context, size);
    }

    public static String getAndroid_Id(Context context) {
        // Can be null or empty; getDevid treats both as missing.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;

        try {
            packageManager = Common.getInstance().getApplication().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(Common.getInstance()
                    .getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        // The label comes from the ApplicationInfo and is cached in _appName.
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        _appName = applicationName;
        return applicationName;
    }

    /**
     * Returns a JSON string. The context must be an Activity because of the casts in
     * getScreen and getMemory. The memory and locale keys come from getMemory, so they appear only
     * on API 23+.
     */
    public static String getCustomerServiceInfo(Context context, RoleParams params) {
        // On API levels below 23 getMemory returns an empty object, so only the keys added below
        // are present.
        JSONObject json = getMemory(context);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();

        String sdkInt = Build.VERSION.SDK_INT + "";
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        // The cast needs an Activity; any other Context throws ClassCastException here.
        String screenResolution = getScreen((Activity) context);
        String ramTotalMemorySize = getRAMTotalMemorySize(context);

        try {
            json.put("gameid", GameData.GAME_ID);
            json.put("uid", LoginConfig.uid);
            json.put("pkgbnd", Common.getInstance().getApplication().getPackageName());
            // Only roleId is replaced with "" when null; JSONObject.put with a null value removes
            // the key, so other null role fields are left out.
            json.put("roleId", params.getRoleId() != null ? params.getRoleId() : "");
            json.put("roleName", params.getRoleName());
            json.put("roleLevel", params.getRoleLevel());
            json.put("roleCreateTime", params.getRoleCreateTime());
            json.put("roleVipLevel", params.getRoleVipLevel());
            json.put("serverId", params.getServerId());
            json.put("serverName", params.getServerName());
            json.put("sex",params.getRgander());
            json.put("sdkInt", sdkInt);
            json.put("release",release);
            json.put("brand",brand);
            json.put("model",model);
            json.put("screenResolution",screenResolution);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String getDevid(Context context) {
        String androidID = getAndroid_Id(context);
        // An id containing sixteen zeros counts as invalid. For example, with a null ANDROID_ID
        // and no phone permission, getImei returns "", so the hashed MAC plus pseudo-ID is used.
        if (androidID == null || androidID.equals("") || androidID.contains("0000000000000000")) {
            androidID = getImei(context);

            if (androidID == null || androidID.equals("")) {
                androidID = getOneDeviceId(context);
            }
        }
        return androidID;
    }

    public static String getFreeSpace(Context context) {
        long size;
        if (!isSDCardEnable()) {
            // Returns the plain string "0", not a formatted size, when external storage is not
            // mounted.
            return "0";
        }

        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getPath());
        // Free bytes are block size times available blocks; for example, 4096 × 1,000,000 gives
        // 4,096,000,000 bytes before formatting.
        size = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        return formateFileSize(context, size);
    }

    public static String getIMEIFromInvoke(Context context) {
        String imei = "";
        Class<?> telephonyClass;
        try {
            TelephonyManager telephonyManager =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyClass = telephonyManager.getClass();
            // Calls getImei(int) by reflection for slot 0; any exception, including a missing
            // method or a SecurityException, leaves "".
            Method getImeiMethod = telephonyClass.getMethod("getImei",int.class);
            String value = (String)getImeiMethod.invoke(telephonyManager, 0);
            if (value != null){
                imei = value;
            }
        } catch (Exception e) {}
        return imei;
    }

    public static String getImei(Context context) {
        return getImeiLocal(context);
    }

    public static String getImeiLocal(Context context) {
        // Returns "" without the READ_PHONE_STATE permission; below Lollipop it uses getDeviceId,
        // otherwise the reflective call.
        if (PermissionUtil.hasPermission(Common.getInstance().getApplication(), Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return getImeiOrMeid(context);
            }else {
                return getIMEIFromInvoke(context);
            }
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getImeiOrMeid(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            return tm.getDeviceId();
        }
        return "";
    }

    public static String getLanguage() {
        // Needs GameCore.mActivity to be set before the call.
        return GameCore.mActivity.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getMacAddress(Context context) {
        int sysVersion = Build.VERSION.SDK_INT;
        // Below API 23 it uses WifiInfo and the network interface, on API 23 it reads the sysfs
        // file, and from API 24 it lists the network interfaces.
        if (sysVersion < Build.VERSION_CODES.M) {
            return getMacDefault(context);
        } else if (sysVersion < Build.VERSION_CODES.N) {
            return getMacFromFile();
        } else if (sysVersion >= Build.VERSION_CODES.N) {
            return getMacFromHardware();
        }
        return "02:00:00:00:00:00";
    }

    private static String getMacDefault(Context context) {
        if (context == null) {
            return "02:00:00:00:00:00";
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "02:00:00:00:00:00";
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {

        }
        if (info == null) {
            // Returns null here, unlike the placeholder strings on the other failure paths.
            return null;
        }
        String macAddress = info.getMacAddress();
        if(!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.toUpperCase(Locale.ENGLISH);
        }
        StringBuffer buf = new StringBuffer();
        NetworkInterface networkInterface = null;
        try {
            // eth1 is tried before wlan0; if neither exists, a different placeholder is returned
            // than in the context checks above.
            networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }

            if (networkInterface == null) {
                return "02:00:00:00:00:02";
            }


            byte[] addr = networkInterface.getHardwareAddress();
            // 网卡没有硬件地址时用 WifiInfo 的地址
            if (addr == null) {
                return macAddress;
            }

            for (byte b : addr) {
                // Each byte is formatted as two uppercase hex digits followed by a colon; %02X on
                // a Byte uses the unsigned value. For example, bytes 0x0A and 0xFF give "0A:FF:",
                // and the last colon is then removed.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            return buf.toString();


        } catch (SocketException e) {
            e.printStackTrace();
            return "02:00:00:00:00:02";
        }

    }

    private static String getMacFromFile() {
        BufferedReader br = null;
        String line = null;
        try {
            // Returns the first line of the file, null if the file is empty, or the placeholder on
            // an IOException.
            br = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")));
            line = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            line = "02:00:00:00:00:00";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return line;
    }


    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only wlan0 is checked. A wlan0 with no hardware address returns "", and no wlan0
                // at all returns the placeholder below.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;

                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    // memory figures are in MB; values not reached before a failure stay 0
    public static JSONObject getMemory(Context context) {

        double utilTotalMem = 0;
        double utilAvailMem = 0;

        float max = 0;
        float total = 0;
        float free = 0;
        String exmodel = "";
        Locale myLocale;
        String language;
        String country;
        JSONObject json = new JSONObject();
        // Below API 23 nothing is added, so the returned object is empty.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                // The Activity cast and the memory calls share one catch, so a failure leaves the
                // later figures at 0 or "".
                ActivityManager am = (ActivityManager) ((Activity) context).getSystemService(Context.ACTIVITY_SERVICE);

                // Bytes are divided by 1,048,576 to give MB; for example, 268,435,456 bytes become
                // 256.0.
                max = (float)(Runtime.getRuntime().maxMemory()* 1.0/(1024*1024));
                total = (float)(Runtime.getRuntime().totalMemory()* 1.0/(1024*1024));
                free = (float)(Runtime.getRuntime().freeMemory()* 1.0/(1024*1024));
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                utilTotalMem = mi.totalMem * 1.0/(1024*1024);
                utilAvailMem = mi.availMem * 1.0/(1024*1024);
                exmodel = Build.BRAND + getModel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The locale and puts are in a separate try, so the keys are still written after a
            // memory failure.
            try {
                myLocale = context.getResources().getConfiguration().locale;
                language = myLocale.getLanguage();
                country = myLocale.getCountry();


                json.put("maxMemory", max);
                json.put("totalMemory", total);
                json.put("freeMemory", free);
                json.put("utilTotalMem", utilTotalMem);
                json.put("utilAvailMem", utilAvailMem);
                json.put("exmodel", exmodel);
                json.put("language", language);
                json.put("country", country);
                Logger.d(" max=" + max + "\n total=" + total + "\n free=" + free + "\n utilTotalMem=" + utilTotalMem +"\n acailman"+utilAvailMem
                +"\n country"+country +"\n language"+language);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static String getModel() {
        String model = Build.MODEL;
        // An empty model is reported as "unknown".
        model = (model == null | model.equals(""))?"unknown":model;
        return model;
    }

    public static Locale getMyLocale(Context context){
        Locale myLocale;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // From API 24 the first entry of the locale list is used; below that, the single
            // locale field.
            myLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else{
            myLocale = context.getResources().getConfiguration().locale;
        }
        return myLocale;
    }

    public static String getOneDeviceId(Context context) {
        String mac = getMacAddress(context);
        String pseudoId = getUniquePsuedoID();

        // Hashes the MAC and pseudo-ID joined into one string, so the result changes if either
        // source changes.
        return HashUtil.hash(mac + pseudoId);
    }

    public static int getPixelsFromDp(Context context, int dpSize) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // dp times densityDpi divided by 160, using integer division; for example, 10 dp at 480
        // dpi gives 30 px, and 1 dp at 240 dpi gives 1 px after truncation.
        return dpSize * outMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static String getRAMTotalMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Total device RAM, formatted as a size string.
        return formateFileSize(context, info.totalMem);
    }

    public static String getROMTotalSize(Context context) {
        File dataRoot = Environment.getExternalStorageDirectory();

        StatFs statFs = new StatFs(dataRoot.getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        // Block size times total blocks gives the total external storage size, not free space.
        long availCount = blockSize * blockCount;
        return formateFileSize(context, availCount);
    }

    public static String getScreen(Activity activity) {
        // Both branches return height first, for example "1920x1080". The real-size branch
        // includes system bar areas, while the metrics branch does not.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int height = metrics.heightPixels;
            int width = metrics.widthPixels;

            return height + "x" + width;
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();

            Point point = new Point();

            display.getRealSize(point);

            return point.y + "x" + point.x + "";
        }
    }

    public static int getScreenOrientation(Context context) {

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        return configuration.orientation;
    }

    public static String getUniquePsuedoID() {
        // Appends one digit per Build field, the field's length mod 10, after "35", giving a
        // 15-character string. For example, a BOARD of length 13 adds the digit 3.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
                + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        try {
            String serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            // The two int hash codes are widened to long and used as the high and low halves of
            // the UUID.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // fixed low bits when SERIAL cannot be read
            return new UUID(m_szDevIDShort.hashCode(), -905839116).toString();
        }
    }

    public static String getVersionCode() {
        // A failed lookup leaves "", so the next call tries again.
        if (_versionCode.equals("")) {
            try {

                PackageInfo info = Common.getInstance()
                        .getApplication()
                        .getPackageManager()
                        .getPackageInfo(
                                Common.getInstance().getApplication().getPackageName(),
                                0);
                _versionCode = String.valueOf(info.versionCode);
            } catch (Exception e) {
                _versionCode = "";
            }

        }
        return _versionCode;
    }

    public static String getVersionName() {

        if (_versionName.equals("")) {
            try {
                PackageInfo info = Common.getInstance()
                        .getApplication()
                        .getPackageManager()
                        .getPackageInfo(
                                Common.getInstance().getApplication().getPackageName(),
                                0);
                // The result is cached only when the lookup succeeds; an exception keeps the
                // previous value.
                _versionName = info.versionName;
            } catch (Exception e) {
            }

        }
        return _versionName;
    }

    public static String getlang(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Joins language and country with a hyphen, for example "en-US"; an empty country gives
        // "en-".
        return language + "-" + country;
    }

    public static void initDeviceInfo(Context context) {
        getApplicationName();
        getVersionCode();
        getVersionName();

    }

    public static boolean isCn(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String language = locale.getLanguage();
        // Matches a language code that ends in "zh", for example "zh"; the country is ignored.
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSDCardEnable() {
        boolean result;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public static void loadConfig(Context context) {

        try {
            // An IOException from open or load is caught below, so GameData.loadGame is skipped
            // when the asset is missing.
            InputStream in = context.getResources().getAssets().open("hk_configs");

            if (in != null) {
                Properties properties = new Properties();
                try {
                    properties.load(in);
                } finally {
                    // The stream is closed even when load throws.
                    in.close();
                }

                GameData.loadGame(context, properties);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
