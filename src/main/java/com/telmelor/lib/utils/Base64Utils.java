/*
 * Both directions use NO_WRAP, so encoded output is a single line with no trailing newline.
 */
package com.telmelor.lib.utils;

import android.util.Base64;

/**
 * 单行 Base64（不换行），ConfigFileUtils 只读取文件的第一行。
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
