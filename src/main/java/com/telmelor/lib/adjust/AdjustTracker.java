package com.telmelor.lib.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：Adjust事件追踪管理器，用于处理游戏内的数据追踪逻辑。
 *
 * 该类封装了将游戏内特定事件及相关数据（如货币收入）发送到Adjust后端的方法。
 */
public class AdjustTracker {

    /**
     * 描述：记录一个游戏事件。
     *
     * @param eventName 事件名称
     * @param money 事件相关的收入金额
     * @param currency 货币单位（仅写入日志）
     * @param isPay 是否是付费事件（仅写入日志）
     */
    public static void logEvent(String eventName, double money, String currency, boolean isPay) {

        // Only eventName and money reach Adjust; currency and isPay are written to the log and go
        // no further.
        Logger.d("==================event================eventName="+eventName+"=money="+money+"=json="+currency+"=ispay="+isPay);

        trackEvent(eventName,money);
    }

    /**
     * 描述：向Adjust追踪一个具体的事件。
     *
     * @param eventName 事件名称，用于在服务器下发的映射表中查找Adjust事件token。
     * @param money 事件产生的收入，将与服务器下发的货币一起进行追踪。
     */
    public static void trackEvent(String eventName,double money) {
        // Nothing is sent until the init response has filled ADJUST_EVENTS. Names that have no
        // token in that map are dropped without any error.
        JSONObject adjustEvents = DetailInfo.ADJUST_EVENTS;
        // 检查Adjust事件映射表是否已加载且包含当前事件
        if(adjustEvents != null && !adjustEvents.equals("") && DetailInfo.ADJUST_EVENTS.has(eventName)) {
            try {
                String adjustEventToken = DetailInfo.ADJUST_EVENTS.getString(eventName);
                AdjustEvent adjustEvent = new AdjustEvent(adjustEventToken);
                // 如果有收入，则设置收入和货币单位
                if(money > 0 && !DetailInfo.ADJUST_CURRENCY.equals("")) {
                    // Revenue is attached only when money is above zero and a currency is
                    // configured. A zero or negative amount is sent as a plain event.
                    adjustEvent.setRevenue(money, DetailInfo.ADJUST_CURRENCY);
                }
                // 发送事件到Adjust后端
                Adjust.trackEvent(adjustEvent);
            } catch (JSONException e) {
                // If reading the token fails, nothing is sent, but the log line below still runs.
                e.printStackTrace();
            }

            Logger.d("==================event================eventName="+eventName+"=money="+money);
        }
    }
}
