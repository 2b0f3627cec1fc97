/*
 * Mutable static fields shared across the process and not saved here, so after every process start
 * they hold empty strings until something writes them.
 */
package com.telmelor.lib.config;

/**
 * 当前登录账号信息，由登录返回（LoginResponseHandler.saveUserInfo）和绑定成功时写入。
 * "" 表示未设置或未绑定。
 */
public class LoginConfig {
    public static String uid = "";
    public static String token = "";
    public static String username = "";
    // 已绑定的账号，未绑定为 ""
    public static String facebook = "";
    public static String gmail = "";
    public static String email = "";
    public static String mobile = "";
}
