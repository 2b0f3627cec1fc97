/*
 * Finds resource ids by name with getIdentifier in the context's package, so code can reach
 * resources without compile-time R fields; each public method only fixes the resource type.
 */
package com.telmelor.lib.utils;

import android.content.Context;

/**
 * 按名称查找资源 id（资源在游戏的包名下），找不到时返回 0。
 */
public class ResUtil {

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int view(Context context, String name) {
        return id(context, name, "id");
    }

    public static int drawable(Context context, String name) {
        return id(context, name, "drawable");
    }

    public static int string(Context context, String name) {
        return id(context, name, "string");
    }

    public static int style(Context context, String name) {
        return id(context, name, "style");
    }

    /**
     * 字符串资源的文字；没有这个资源时返回 ""。
     */
    public static String stringValue(Context context, String name) {
        int resId = string(context, name);
        // Zero is getIdentifier's miss value and is checked first, because getString(0) would
        // throw Resources.NotFoundException.
        return resId == 0 ? "" : context.getString(resId);
    }
}
