/*
 * Reads pending payment records from another app's content provider on a background thread. Each
 * row's JSON becomes a flat string map with its post URL attached, and GameCore's handler is then
 * signalled to resend them. postPayNotify sends one such map to its URL and deletes the stored row
 * once the server answers with code 200. The shared ContentResolver is set only by loadPayRecords,
 * so that method must run before postPayNotify.
 */
package com.telmelor.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordStore {
    private static ContentResolver contentResolver;
    private static Uri payUri = Uri.parse("content://com.rocketsafepay.wallet.room.appdatabase/db_pay");
    /**
     * Replaced by a new list at the start of each load and filled from the worker thread, so
     * readers should wait for the whatResendPayRecords message.
     */
    public static List<Map<String, String>> payRecords = new ArrayList<>();

    //在后台线程查询钱包应用中的支付记录，完成后通知 GameCore
    public static void loadPayRecords(Context context) {
        try {
            contentResolver = context.getContentResolver();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // When the query returns null the new list stays empty and no message is sent.
                    Cursor cursor = contentResolver.query(payUri, null,
                            null, null, null);
                    Logger.i("================ 查询所有");
                    payRecords = new ArrayList<>();
                    if (cursor != null) {

                        while (cursor.moveToNext()) {
                            String order_id = cursor.getString(cursor.getColumnIndex("order_id"));
                            String json_str = cursor.getString(cursor.getColumnIndex("json_str"));
                            String url_str = cursor.getString(cursor.getColumnIndex("url_str"));
                            Logger.i("================ 查询所有" + order_id + "  " + json_str + url_str);
                            // Rows with a null or empty json_str are skipped, and rows whose JSON
                            // fails to parse are dropped after the error is printed.
                            if (json_str != null && !json_str.equals("")) {
                                try {
                                    JSONObject obj = new JSONObject(json_str);
                                    Map<String, String> result = new HashMap<>();
                                    Iterator<String> keys = obj.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        // optString turns every value, numbers and nested objects
                                        // included, into its string form, so the map holds only
                                        // strings.
                                        String val = obj.optString(key);
                                        result.put(key, val);
                                    }
                                    // posturl is put after the JSON keys, so it overrides any
                                    // posturl field in the record; postPayNotify strips it again
                                    // before sending.
                                    result.put("posturl", url_str);
                                    payRecords.add(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        cursor.close();
                        Logger.i("================ 发送查询结果 查询所有");
                        GameCore.mHandler.sendEmptyMessage(GameCore.whatResendPayRecords);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //向 posturl 重新发送支付通知，服务器返回 code 200 时删除该记录
    public static void postPayNotify(String posturl, final String orderId, final Map<String, String> map) {

        try {
            if (posturl != null && !posturl.equals("")) {

                // The caller's map is changed in place so that the URL is not sent as a field.
                map.remove("posturl");
                HttpClient.patchEncrypted(posturl, map, true, new HttpClient.StringCallback() {
                    @Override
                    public void onSuccess(String result) throws Exception {
                        if(result!=null&&!result.equals("")) {
                            Logger.d("支付成功通知服务器googlepay：" + result);
                            JSONObject json = new JSONObject(result);
                            //通知后，删除数据 只有通知成功才删除
                            if(json.getInt("code")==200) {
                                try {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The delete runs off the calling thread and passes
                                            // orderId as the only selection argument, with a null
                                            // selection.
                                            contentResolver.delete(payUri, null, new String[]{orderId});
                                        }
                                    }).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, IOException e) {

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
