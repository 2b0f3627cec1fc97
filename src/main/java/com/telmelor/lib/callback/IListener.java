/*
 * Listener for Google connection results, product-detail queries and account binding. Each reports
 * an int code plus data, compared against the constants declared here.
 */
package com.telmelor.lib.callback;

import com.telmelor.lib.bean.GoogleProductInfo;

import java.util.List;

public interface IListener {

    //订单查询回调状态
    int RESPONSECODE_SUCCESS = 0;  //查询成功
    int RESPONSECODE_FAIL = -1;  //查询失败
    int RESPONSECODE_CANCEL = -2;  //取消订单
    // google回调状态码
    void googleConnection(int code, String msg);
    //查询google订单必回调项
    void googleproductInfo(int code, List<GoogleProductInfo> productList);


    //backAccount回调状态
    int CODE_ACCOUNT_BIND_SUCCESS = 0;  //账号绑定成功
    /**
     * Shares -1 with RESPONSECODE_FAIL, so a code alone does not tell which callback produced it.
     */
    int CODE_ACCOUNT_BIND_FAIL = -1;  //账号绑定失败
    void accountBind(int code,String message, String accountJson);


}
