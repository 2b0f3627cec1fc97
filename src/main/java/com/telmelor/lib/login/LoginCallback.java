package com.telmelor.lib.login;

/**
 * 描述：登录结果回调接口。
 */
public interface LoginCallback {
    /**
     * 描述：处理登录结果。
     *
     * @param type 登录方式，例如 "facebook"。
     * @param payload 登录数据（JSON）。
     */
    void onResult(String type, String payload);
}
