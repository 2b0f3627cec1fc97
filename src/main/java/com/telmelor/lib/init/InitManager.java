/*
 * Drives SDK startup. init stores the result callback, starts a country-code request, sets up
 * billing and the Facebook login helper, and then calls initDetail. initDetail shows a loading
 * dialog and requests the server config, sending device params plus an activation flag. A failed
 * or empty reply posts another attempt one second later on the shared main handler, and this
 * repeats until a reply arrives; a non-200 code shows a toast and stops. On 200, applyDetail
 * copies the nested result into DetailInfo, UrlConfig, GameCore and billing statics, and the chain
 * showUpdateDialog then showNoticeSwitch ends by calling the stored callback's onSuccess.
 */
package com.telmelor.lib.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.telmelor.lib.GameSdk;
import com.telmelor.lib.http.HttpClient;
import com.telmelor.lib.http.params.DeviceParams;
import com.telmelor.lib.account.social.AccountManager;
import com.telmelor.lib.billing.GooglePayManager;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.callback.CallBack;
import com.telmelor.lib.config.UrlConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.ui.dialogs.LoadingDialog;
import com.telmelor.lib.ui.dialogs.NoticeDialog;
import com.telmelor.lib.ui.dialogs.UpdateDialog;
import com.telmelor.lib.utils.ConfigFileUtils;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.PayRecordStore;
import com.telmelor.lib.utils.device.DeviceUtil;
import com.telmelor.lib.utils.prefs.AppPrefs;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：SDK初始化管理器，负责管理整个SDK的初始化流程，包括与服务器通信、处理业务逻辑、状态管理等。
 * 它被设计为一个单例，以确保在整个应用生命周期中只有一个初始化实例。
 */
public class InitManager {

    /**
     * Created lazily by initDetail and cancelled and nulled by showUpdateDialog, so repeated
     * attempts reuse one dialog until a 200 reply arrives.
     */
    private LoadingDialog loadingDialog; // 加载对话框
    /**
     * Set only by init and read by showNoticeSwitch at the end of the success chain, so init must
     * run before any response can reach that point.
     */
    private CallBack callBack;           // 初始化结果回调
    /**
     * Filled by createInstance under the class lock; getInstance reads it without locking once it
     * is set.
     */
    private static InitManager instance; // 单例实例
    // 使用主线程Looper创建Handler，用于在主线程执行任务
    static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        // No message is handled specially; the handler is only used to post delayed runnables on
        // the main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * "1" when a previous init on this install stored the activated flag, otherwise "0". It is
     * recomputed at the start of each initDetail and read in the success callback.
     */
    private String activeFlag = "1"; // 应用激活标识

    /**
     * 描述：释放资源，清空Handler中的所有待执行任务，防止内存泄漏。
     */
    public void release() {
        if(mainHandler != null){
            // A null token removes every pending runnable and message, including a retry posted by
            // retryInit; a request already handed to HttpClient is not touched.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 描述：请求国家码列表。
     */
    private void requestCountryCodes() {
        try {
            // Unlike initDetail, this request is never retried: failures are ignored and the list
            // is simply not cached.
            HttpClient.get(UrlConfig.COUNTRYS, new HttpClient.StringCallback() {
                @Override
                public void onFailure(String msg, IOException e) {
                    // 忽略失败回调
                }

                @Override
                public void onSuccess(String response) throws Exception {
                    if (response != null && !response.equals("")) {
                        Logger.d("=================initcode======" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        // Only code 200 replaces ConfigFileUtils.sdkCode, which stores the
                        // "result" array as JSON text; other codes leave the previous value.
                        if (code == 200) {
                            // 缓存国家码列表
                            ConfigFileUtils.sdkCode = jsonObject.optJSONArray("result").toString();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // 捕获异常，防止崩溃
        }
    }

    /**
     * 描述：获取InitManager的单例实例（懒加载）。
     *
     * @return InitManager实例。
     */
    public static InitManager getInstance() {
        // Fast path without locking; only the first call, while instance is still null, goes
        // through the synchronized createInstance.
        return instance == null ? createInstance() : instance;
    }

    /**
     * 描述：展示更新提示框。如果版本号低于服务器要求，则提示用户更新。
     *
     * @param activity 上下文活动。
     */
    private void showUpdateDialog(final Activity activity) {
        // 关闭可能存在的加载弹窗
        if(loadingDialog != null && activity != null && !activity.isFinishing()) {
            // The loading dialog is closed before the update or notice dialog opens; nulling it
            // lets a later initDetail build a fresh one.
            loadingDialog.cancel();
            loadingDialog = null;
        }
        // Compared as integers, so the version code must be numeric or parseInt throws. Example:
        // local "12" with UPDATE_VERSION 15 shows the dialog, while UPDATE_VERSION 0 means no
        // version was sent and skips it.
        String versionCode = DeviceUtil.getVersionCode();
        // 判断是否需要更新
        if (DetailInfo.UPDATE_VERSION != 0 && Integer.parseInt(versionCode) < DetailInfo.UPDATE_VERSION) {
            // Whichever result the dialog reports, the flow continues to the maintenance check, so
            // an update prompt does not end initialization.
            UpdateDialog updateDialog = new UpdateDialog(activity, new CallBack() {
                @Override
                public void onSuccess(String msg) {
                    showNoticeSwitch(activity); // 更新成功后检查维护公告
                }

                @Override
                public void onFailure(int code, String msg) {
                    showNoticeSwitch(activity); // 更新失败后也继续检查维护公告
                }
            });
            updateDialog.show();
        } else {
            showNoticeSwitch(activity); // 无需更新，直接检查维护公告
        }
    }

    /**
     * 描述：展示维护公告。
     *
     * @param activity 上下文活动。
     */
    private void showNoticeSwitch(Activity activity) {
        // The notice is shown only when switch is "1" and the hold time is non-empty. Example:
        // switch "1" with hold "" skips the dialog and succeeds at once.
        if (DetailInfo.MTN_SWITCH.equals("1") && DetailInfo.MTN_TIME != null && !DetailInfo.MTN_TIME.equals("")) {
            NoticeDialog noticeDialog = new NoticeDialog(activity, new CallBack() {
                @Override
                public void onSuccess(String msg) {
                    // Init completes only when the notice dialog reports success; its failure
                    // branch is empty, so callBack is never called on that path.
                    callBack.onSuccess("初始化成功");
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
            noticeDialog.show();
        } else {
            // Reached when there is no active maintenance notice; this is the normal end of a
            // successful init.
            callBack.onSuccess("初始化成功");
        }
    }

    /**
     * 描述：创建并返回InitManager实例（双重检查锁定）。
     *
     * @return InitManager实例。
     */
    private static InitManager createInstance() {
        // Locks on the class so that two threads racing past getInstance's null check cannot both
        // construct an instance.
        synchronized (InitManager.class) {
            if (instance == null) {
                instance = new InitManager();
            }
        }
        return instance;
    }

    /**
     * 描述：延迟1秒后重试SDK初始化。
     *
     * @param activity 上下文活动。
     */
    public void retryInit(final Activity activity) {
        // Fixed 1000 ms delay and no attempt limit: each failed initDetail posts another run,
        // until a reply arrives or release removes the pending runnable.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDetail(activity); // 开始初始化流程
            }
        }, 1000);
    }

    /**
     * 描述：SDK初始化入口方法。
     *
     * @param activity 上下文活动。
     * @param callBack 初始化结果回调。
     */
    public void init(Activity activity, CallBack callBack) {
        // Stored before any request starts, because the success chain reads it asynchronously.
        this.callBack = callBack;
        // These three calls start their own work; initDetail does not wait for any of them.
        requestCountryCodes(); // 请求国家码
        GooglePayManager.getInstance().init(activity); // 初始化Google支付
        AccountManager.getInstance().startFacebookLogin(activity); // 准备Facebook登录
        initDetail(activity); // 开始获取详细配置
    }

    /**
     * 描述：获取SDK详细配置信息的核心方法。
     * 包括检查设备激活状态、从服务器获取配置、并解析应用后续的启动逻辑。
     *
     * @param activity 上下文活动。
     */
    private void initDetail(final Activity activity) {
        // 初始化并展示加载对话框
        if(loadingDialog == null && activity != null && !activity.isFinishing()) {
            // A dialog is built only for a live activity; with a null or finishing activity the
            // request still goes out, with no loading UI.
            loadingDialog = new LoadingDialog(activity);
        }
        if(loadingDialog != null && activity != null && !loadingDialog.isShowing() && !activity.isFinishing()) {
            loadingDialog.show();
        }

        // 根据本地激活标记决定activeFlag参数
        activeFlag = "1";
        // The flag becomes "1" only after a 200 reply, so every attempt before the first success
        // reports "0".
        String flag = AppPrefs.getActivatedFlag(activity);
        if(!flag.equals("1")) {
            activeFlag = "0"; // 尚未激活时，activeFlag为0
        }
        // 构建请求参数
        Map<String, String> params = DeviceParams.buildMap(activity);
        // Tells the server whether this install has completed init before.
        params.put("actived", activeFlag);

        // 发起网络请求获取配置
        HttpClient.getWithParams(UrlConfig.detail, params, new HttpClient.StringCallback() {
            @Override
            public void onFailure(String msg, IOException e) {
                // A network failure always schedules another attempt through retryInit.
                retryInit(activity); // 失败时重试
            }

            @Override
            public void onSuccess(String response) throws Exception {
                if (response != null && !response.equals("")) {
                    Logger.d("====init====" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws if "code" is missing, and the exception leaves onSuccess, so
                    // that case neither retries nor shows a toast.
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.optString("msg");
                    // The order matters: applyDetail fills DetailInfo before showUpdateDialog
                    // reads UPDATE_VERSION and the MTN fields. The flag is saved afterwards, but
                    // activeFlag still holds this attempt's value.
                    if (code == 200) {
                        // 初始化成功
                        applyDetail(activity, jsonObject); // 应用获取到的配置
                        GameCore.hasinit = true;
                        AppPrefs.setActivatedFlag(activity, "1"); // 标记已成功初始化过一次
                        showUpdateDialog(activity); // 检查更新
                        // True only on the first successful init of an install, so the two
                        // activation events are reported once, each with revenue 0.
                        if (activeFlag.equals("0")) {
                            // 首次激活，上报事件
                            GameSdk.getInstance().eventName("ad_sdkact_only-ad", 0.0);
                            GameSdk.getInstance().eventName("ad_sdkact-ad", 0.0);
                        }
                        // Stored payment records are loaded only after the config and domains
                        // above have been applied.
                        PayRecordStore.loadPayRecords(activity);
                    } else {
                        // A non-200 code shows the server message and stops: no retry, callBack is
                        // not called and the loading dialog stays open.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show(); // 显示错误信息
                    }
                } else {
                    // An empty body is treated like a network failure and retried.
                    retryInit(activity); // 响应为空时重试
                }
            }
        });
    }

    /**
     * 描述：解析服务器返回的配置数据并应用到各个模块。
     *
     * @param activity 上下文活动，用于保存下发的SDK域名。
     * @param result 服务器返回的JSON结果。
     * @throws JSONException JSON解析异常。
     */
    private void applyDetail(final Activity activity, JSONObject result) throws JSONException {
        // Without a "result" object nothing is applied, but the caller still saves the activated
        // flag and continues the dialog chain.
        JSONObject res = result.optJSONObject("result");
        if (res != null) {
            // 配置分享功能参数
            if (res.has("share")) {
                if (res.getJSONObject("share").has("img")) {
                    DetailInfo.SHARE_LOGO = res.getJSONObject("share").getString("img");
                }
                DetailInfo.SHARE_TYPE = res.getJSONObject("share").optString("type");
                DetailInfo.SHARE_URL = res.getJSONObject("share").optString("url");
            }
            // 配置AIHelp参数
            if (res.has("aihelp")) {
                if (res.getJSONObject("aihelp").has("sectionid")) {
                    DetailInfo.AIHELP_SECTIONID = res.getJSONObject("aihelp").getString("sectionid");
                }
            }
            // 配置Adjust参数
            if (res.has("adjust")) {
                JSONObject adjust = res.getJSONObject("adjust");
                if (adjust.has("event")) {
                    // The name-to-token map that AdjustTracker looks event names up in; events
                    // missing from it are never sent.
                    DetailInfo.ADJUST_EVENTS = adjust.getJSONObject("event");
                }
                if (adjust.has("currency")) {
                    String adjustCurrency = res.getJSONObject("adjust").getString("currency");
                    // An empty currency keeps the previous value, so revenue stays untracked until
                    // a non-empty one is received.
                    if (!adjustCurrency.equals("")) {
                        DetailInfo.ADJUST_CURRENCY = adjustCurrency;
                    }
                }
            }
            // 配置应用内评价功能参数
            if (res.has("rating")) {
                JSONObject rate = res.getJSONObject("rating");
                if (rate.has("pop")) {
                    DetailInfo.RATING_POP = rate.getInt("pop");
                }
                if (rate.has("time")) {
                    DetailInfo.RATING_TIME = rate.getInt("time");
                }
                if (rate.has("bgurl")) {
                    DetailInfo.RATING_BGURL = rate.getString("bgurl");
                }
                if (rate.has("titurl")) {
                    DetailInfo.RATING_TITURL = rate.getString("titurl");
                }
                if (rate.has("btnurl")) {
                    DetailInfo.RATING_BTNURL = rate.getString("btnurl");
                }
                if (rate.has("storeurl")) {
                    DetailInfo.RATING_STOREURL = rate.getString("storeurl");
                }
                if (rate.has("lefturl")) {
                    DetailInfo.LEFTURL = rate.getString("lefturl");
                }
                if (rate.has("righturl")) {
                    DetailInfo.RIGHTURL = rate.getString("righturl");
                }
            }
            // 配置Facebook参数
            if (res.has("facebook")) {
                JSONObject fb = res.getJSONObject("facebook");
                if (fb.has("fansurl")) {
                    DetailInfo.FB_URL = fb.getString("fansurl");
                }
                if (fb.has("bind")) {
                    DetailInfo.FACEBOOK_BIND = fb.optInt("bind");
                }
            }
            // 配置域名等URL
            if (res.has("domain")) {
                JSONObject domain = res.getJSONObject("domain");
                String sdk = domain.optString("sdk");
                String report = domain.optString("report");
                String pay = domain.optString("pay");
                if (sdk != null && !sdk.equals("")) {
                    UrlConfig.SDK_URL = sdk;
                    // Only the SDK domain is persisted through AppPrefs; the report and pay
                    // domains are kept in memory only.
                    AppPrefs.saveSdkUrl(activity, sdk);
                }
                if (report != null && !report.equals("")) {
                    UrlConfig.REPORT_URL = report;
                }
                if (pay != null && !pay.equals("")) {
                    UrlConfig.PAY_URL = domain.optString("pay");
                }
                // Runs whenever a domain object is present, even if all three values were empty
                // and nothing changed.
                UrlConfig.updata();
            }
            // 配置Google商品ID列表
            if (res.has("goodsids")) {
                String goodsids = res.optString("goodsids");
                // The raw goodsids string is passed to billing, which starts its product lookup
                // from inside this parse.
                GooglePayManager.getInstance().requestProductInfos(goodsids);
            }
            // 配置支付上报参数
            if (res.has("report_pay_times")) {
                DetailInfo.REPORT_PAY_TIMES = res.optInt("report_pay_times");
            }
            if (res.has("report_pay_purchase")) {
                DetailInfo.REPORT_PAY_PURCHASE = res.optInt("report_pay_purchase");
            }
            // 配置维护公告参数
            if (res.has("mtn")) {
                JSONObject maintainObject = res.getJSONObject("mtn");
                // All three fields are overwritten whenever "mtn" is present; a missing key
                // becomes "", which disables the notice check in showNoticeSwitch.
                DetailInfo.MTN_TIME = maintainObject.optString("hold");
                DetailInfo.MTN_NOTICE = maintainObject.optString("notice");
                DetailInfo.MTN_SWITCH = maintainObject.optString("switch");
            }
            // 配置Google相关参数（隐私政策链接、绑定开关）
            if (res.has("google")) {
                JSONObject google = res.optJSONObject("google");
                DetailInfo.PP_URL = google.optString("privacy");
                if (google.has("bind")) {
                    DetailInfo.GOOGLE_BIND = google.optInt("bind");
                }
            }
            // 配置启动页背景
            if (res.has("splash_bg")) {
                DetailInfo.SPLASH_BG = res.optString("splash_bg");
            }
            // 配置客服URL
            String csturl = res.optString("csturl");
            // An empty or missing csturl keeps the previous customer-service URL.
            if (!csturl.equals("")) {
                UrlConfig.CUSTOMERSERVICE = csturl;
            }
            // 配置游戏H5入口
            GameCore.gameUrl = res.optString("h5entry");
            // 配置更新信息
            JSONObject update = res.optJSONObject("upgrade");
            // Example: {"version":"15"} sets UPDATE_VERSION to 15; a non-numeric version throws
            // NumberFormatException out of applyDetail.
            if(update != null && !update.toString().equals("")) {
                DetailInfo.UPDATE_CODE = update.optInt("type");
                DetailInfo.UPDATE_URL = update.optString("url");
                DetailInfo.UPDATE_MSG = update.optString("notice");
                String version = update.optString("version");
                if (version != null && !version.equals("")) {
                    DetailInfo.UPDATE_VERSION = Integer.parseInt(version);
                }
            }
            // 配置国家码
            if (res.has("country_code")) {
                DetailInfo.COUNTRY_CODE = res.optString("country_code");
            }
            // Unlike the fields guarded by has(), this one is always reset, to 0 when the key is
            // missing.
            DetailInfo.FSTIBPOP = res.optInt("fstibpop");
        }
    }
}
