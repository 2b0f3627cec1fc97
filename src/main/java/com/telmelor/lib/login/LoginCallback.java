package com.telmelor.lib.login;

/**
 * 描述：登录结果回调接口。
 */
public interface LoginCallback {
    /**
     * 描述：处理登录结果。
     *
     * @param loginData 登录数据。
     * @param errorMessage 错误信息。
     */
    void onResult(String loginData, String errorMessage);
}
