/*
 * Keeps the Application and the Facebook helpers in statics. setApplication initializes the
 * Facebook SDK and only then creates the event logger, so logger stays null until setApplication
 * has been called once.
 */
package com.telmelor.lib.utils;

import android.app.Application;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * 保存 Application，Facebook 的回调管理器和事件记录器。
 */
public class Common {

    private static Common instance;
    /**
     * Facebook 登录和分享的结果都经它返回，由 AccountManager.onActivityResult 转交。
     */
    public static CallbackManager callbackManager = CallbackManager.Factory.create();
    public static AppEventsLogger logger;

    private Application application;

    public static Common getInstance() {
        if (instance == null) {
            instance = new Common();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
        // 从清单的 com.facebook.sdk.ApplicationId 初始化 Facebook SDK（已初始化时不重复）
        FacebookSdk.sdkInitialize(application);
        logger = AppEventsLogger.newLogger(application);
    }

    /**
     * 按类名创建插件实例（无参构造）。
     */
    public static Object newPluginNoParam(String className) throws Exception {
        // Uses the class's public no-argument constructor; an unknown name, a missing constructor
        // or a failing one throws to the caller.
        return Class.forName(className).newInstance();
    }
}
