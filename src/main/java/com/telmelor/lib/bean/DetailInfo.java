/*
 * Holds values sent by the backend as public static fields that any code can read or overwrite, so
 * the whole program shares one copy with no locking or checks. Each field keeps its initial value,
 * mostly an empty string or zero, until other code assigns it. ADJUST_EVENTS starts as an empty
 * JSONObject instance rather than null, and ADJUST_CURRENCY starts as USD.
 */
package com.telmelor.lib.bean;

import org.json.JSONObject;

/**
 * 后台返回的各个数值
 */
public class DetailInfo {

	/**
	 * 活动的logo图片地址
	 */
	public static String SHARE_LOGO = "";
	/**
	 * 推广界面是否显示，Y为显示，N为不显示
	 */
	public static String SHARE_TYPE = "";
	/**
	 * 推广界面的URL
	 */
	public static String SHARE_URL = "";
	/**
	 * activation事件值JSON字符串
	 */
	public static JSONObject ADJUST_EVENTS = new JSONObject();

	/**
	 * Adjust货币单位
	 */
	public static String ADJUST_CURRENCY = "USD";// adjust货币单位
	/**
	 *  评分弹窗次数
	 */
	public static int RATING_POP = 0;// 手游评分弹窗次数
	/**
	 * 弹窗时间间隔
	 */
	public static int RATING_TIME = 0;// 弹窗时间间隔
	/**
	 * 弹窗背景
	 */
	public static String RATING_BGURL = "";
	/**
	 * 评分按钮
	 */
	public static String RATING_BTNURL = "";
	/**
	 * 弹窗标题
	 */
	public static String RATING_TITURL = "";
	/**
	 * 弹窗跳转到GooglePlay商店
	 */
	public static String RATING_STOREURL = "";
	/**
	 * Like the other string fields, this starts as an empty string, not null, so isEmpty can be
	 * called on it before anything is assigned.
	 */
	public static String AIHELP_SECTIONID = "";
	/**
	 * Fb链接数据
	 */
	public static String FB_URL = "";
	/**
	 * 维护弹窗开关
	 */
	public static String MTN_SWITCH = "";

	/**
	 * 维护弹窗时间
	 */
	public static String MTN_TIME = "";

	/**
	 * 维护公告
	 */
	public static String MTN_NOTICE = "";
	/**
	 * 维护弹窗左边URL
	 */
	public static String LEFTURL = "";
	/**
	 * 维护弹窗右边URL
	 */
	public static String RIGHTURL = "";
	public static String PP_URL = "";

	/**
	 * 开屏内容
	 */
	public static String SPLASH_BG = "";
	/**
	 * Gooogle推送Token
	 */
	public static String FCMTOKEN = "";

	/**
	 * app版本号
	 */
	public static int UPDATE_VERSION = 0;
	/**
	 * app连接
	 */
	public static String UPDATE_URL = "";
	/**
	 * app更新信息
	 */
	public static String UPDATE_MSG = "";
	/**
	 * 0静默更新 1可选更新 2强制更新
	 */
	public static int UPDATE_CODE = 0;
	/**
	 * Fb登录是否开启
	 */
	public static int FACEBOOK_BIND = 1;
	/**
	 *Google登录是否开启
	 */
	public static int GOOGLE_BIND = 1;
	/**
	 * GA广告id
	 */
	public static String GOOGLE_ADS_ID = "";
	/**
	 * 推广国家
	 */
	public static String COUNTRY_CODE = "";
	/**
	 * Starts at -1, the only negative default here; every other int field starts at 0 or 1.
	 */
	public static int FSTIBPOP = -1;// 初始tab弹窗

	/**
	 * Both reporting values stay at 1 until reassigned.
	 */
	public static int REPORT_PAY_TIMES = 1;// 上报支付服务器次数；
	public static int REPORT_PAY_PURCHASE = 1;// 是否开启PAYPURCHASE以上上报次数
}
