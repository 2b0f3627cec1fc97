/*
 * Stores and reads small text files in an hk_sdk folder, on external storage when it is mounted,
 * and reads text assets bundled with the app. writeFile overwrites a file with the given string,
 * while readFile returns only the Base64-decoded first line, so a value must be written as one
 * Base64 line to be read back. The file-name constants are built from GameData fields when this
 * class is first loaded, so GameData.loadGame has to run before any code touches ConfigFileUtils.
 */
package com.telmelor.lib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 游戏SDK 文件缓存工具类
 */
public class ConfigFileUtils {
    // 外部存储路径
    private static String externalStorageDir = Environment
            .getExternalStorageDirectory().getPath();

    /**
     * Base folder used in place of external storage when the media is not mounted.
     */
    private static String internalPath = null;

    /**
     * 存储 用户配置信息
     */
    public static final String userConfigFile = GameData.SDK_URL_File+GameData.PACKAGE_NAME + "_user_config.txt";

    /**
     * Fixed at class load like the other names: if SDK_URL_File is still empty then, the name is
     * just the package name plus the suffix.
     */
    public static final String dataConfigFile = GameData.SDK_URL_File+GameData.PACKAGE_NAME + "_data_config.txt";

    public static final String configFile = GameData.SDK_URL_File+GameData.PACKAGE_NAME + "_config.txt";


    public static String sdkCode = "";
    public static final String eventDataConfigFile = GameData.SDK_URL_File+GameData.PACKAGE_NAME + "_event_data_config.txt";


    private static String getSdkDirectory() {
        // The storage state is checked on every call, so writes and later reads can land in
        // different base folders if the mount state changes.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? externalStorageDir + "/hk_sdk"
                : internalPath + "/hk_sdk";
    }

    /**
     * 写入文件
     *
     * @param fileName 文件名
     * @param value    写入内容
     */
    public static void writeFile(String fileName, String value) {

        String filePath = getSdkDirectory();

        File dir = new File(filePath);
        if (!dir.exists()) {
            // mkdirs creates missing parent folders too; if it cannot, opening the FileWriter
            // below throws and the catch only prints it.
            dir.mkdirs();
        }


        filePath = filePath + File.separator + fileName;
        File file = new File(filePath);


        BufferedWriter writer = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter without the append flag truncates, so each call replaces the whole file;
            // errors are printed and the caller gets no signal.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(value);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 读取文件内容
     */
    public static String readFile(String fileName) {

        String filePath = getSdkDirectory();

        File dir = new File(filePath);
        filePath = filePath + File.separator + fileName;
        // A missing folder or file, an unreadable first line or any decode error all end in null.
        if (!dir.exists()) {
            return null;
        }

        File file = new File(filePath);
        if (file.exists()) {
            BufferedReader reader = null;

            try {
                FileInputStream is = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(is));
                // Only the first line is read, and new String turns the decoded bytes into text
                // with the platform default charset.
                return new String(Base64Utils.decode(reader
                        .readLine()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return null;
    }

    public static String getSdkCode(Context context) {
        // A null or empty cached code falls through to the asset, which is read again on every
        // such call because the result is not stored back.
        if (sdkCode != null && !sdkCode.equals("")) {
            return sdkCode;
        } else {
            return readAssetText(context, "sdk_code.json");
        }

    }

    static String readAssetText(Context context, String filename) {
        String result = "";

        try {
            InputStream is = context.getAssets().open(filename);
            BufferedReader bf = new BufferedReader(new InputStreamReader(is,
                    "UTF-8"));
            // Lines are joined without separators; on an I/O error the text read so far, possibly
            // empty, is returned.
            String line = bf.readLine();
            while (line != null) {
                result += line;
                line = bf.readLine();
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.replace("/n", "").replace(" ", "").replace("/t", "");
        return result;
    }

}
