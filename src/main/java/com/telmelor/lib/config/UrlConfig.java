/*
 * Builds endpoint URLs by joining three base URLs taken from GameData with fixed paths. Every
 * endpoint is a mutable static string, and updata recomputes all the derived ones from the current
 * base fields. After assigning SDK_URL, REPORT_URL or PAY_URL, callers must call updata, or the
 * endpoints keep pointing at the old hosts.
 */
package com.telmelor.lib.config;

import com.telmelor.lib.utils.GameData;

public class UrlConfig {
    /**
     * Read once when this class is initialized; a later change to the GameData value does not
     * reach this field unless it is reassigned.
     */
    public static String SDK_URL = GameData.SDK_URL;
    public static String REPORT_URL = GameData.REPORT_URL;
    public static String PAY_URL = GameData.PAY_URL;

    public static String active = REPORT_URL + "/report/active"; // 激活上报
    public static String login = SDK_URL + "/users/login"; // 登录验证
    public static String create = SDK_URL + "/users/create";
    public static String vendor = SDK_URL + "/users/vendor";
    public static String orders = PAY_URL + "/orders/create"; // 获取订单号
    public static String googlepay = PAY_URL + "/orders/googlePay"; // 谷歌订单支付回调

    public static String detail = SDK_URL + "/packages/detail";// 包详情
    // 评分
    public static String rating = REPORT_URL + "/report/rating"; // 评分

    // 渠道
    public static String HUAWEI = PAY_URL + "/orders/huaweiPay"; // 华为支付回调
    /**
     * Holds HUAWEI's value at assignment time, so reassigning HUAWEI alone leaves CHANNEL_PAY
     * unchanged.
     */
    public static String CHANNEL_PAY = HUAWEI; // 渠道订单支付回调
    public static String EVENT = REPORT_URL + "/interaction/event"; // 事件
    public static String GAID = REPORT_URL + "/report/gaid"; // GAID上报

    public static String sendVerifyCode = SDK_URL + "/users/sendVerifyCode";// 发送验证码


    // 客服链接
    public static String CUSTOMERSERVICE = "http://customer-service.example";
    public static String COUNTRYS = SDK_URL + "/packages/countrys"; // 获取国家列表

    /**
     * 更新链接方式
     */
    public static void updata() {
        // Leaves the three base fields and CUSTOMERSERVICE untouched; set the bases first, then
        // call this. Example: with SDK_URL set to a new host, login becomes that host followed by
        // /users/login.
        active = REPORT_URL + "/report/active";
        login = SDK_URL + "/users/login";
        create = SDK_URL + "/users/create";
        vendor = SDK_URL + "/users/vendor";
        orders = PAY_URL + "/orders/create";
        googlepay = PAY_URL + "/orders/googlePay";
        detail = SDK_URL + "/packages/detail";
        rating = REPORT_URL + "/report/rating";
        HUAWEI = PAY_URL + "/orders/huaweiPay";
        // Must come after the HUAWEI line so the channel URL picks up the new PAY_URL.
        CHANNEL_PAY = HUAWEI;
        EVENT = REPORT_URL + "/interaction/event";
        GAID = REPORT_URL + "/report/gaid";
        sendVerifyCode = SDK_URL + "/users/sendVerifyCode";
        COUNTRYS = SDK_URL + "/packages/countrys";
    }
}
