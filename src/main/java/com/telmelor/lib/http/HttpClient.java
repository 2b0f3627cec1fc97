/*
 * Sends asynchronous HTTP requests through one shared OkHttpClient with 10-second connect, read
 * and write timeouts and no retry on connection failure. Parameters are either URL-encoded as
 * plain text by buildQuery or RSA-encrypted by encryptParams into a single envkeydata field;
 * buildPostRequest and buildPatchRequest wrap that form and, when asked, add the LoginConfig.token
 * header. Outcomes reach StringCallback through notifySuccess and notifyFailure, which post onto
 * the main looper. The static client exists only after getInstance has run once, so downloadBytes
 * needs one of the other entry points to have been called first.
 */
package com.telmelor.lib.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.utils.Logger;
import com.telmelor.lib.utils.RsaUtils;
import com.telmelor.lib.utils.device.DeviceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Static entry points share one lazily created instance. Callbacks for get, getWithParams, post,
 * postEncrypted, patch and patchEncrypted are posted to the main thread. downloadBytes calls back
 * on OkHttp's worker thread.
 */
public class HttpClient {
    final String tag = "okhttp";
    /**
     * Static, but assigned only in the constructor.
     */
    private static OkHttpClient client;
    /**
     * Read only while the client is built, so changing it afterwards does not affect requests.
     */
    private long timeoutSeconds = 10;
    private static volatile HttpClient instance ;

    /**
     * mainHandler is bound to the main looper explicitly, so the first call may come from any
     * thread.
     */
    private HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static HttpClient getInstance() {
        if (instance == null)
            instance = new HttpClient();
        return instance;
    }

    /**
     * 异步get请求
     * @param url
     */
    public static void get(String url, StringCallback callback){
        getInstance().doGet(url, callback);
    }

    /**
     * 异步post请求(请求参数经过rsa加密)
     * @param url
     * @param params
     */
    public static void postEncrypted(String url, Map<String, String> params ,boolean needToken, StringCallback callback){
        // Always encrypts the parameters; needToken decides whether the Token header is added.
        getInstance().doPost(url, params, needToken, true, callback);
    }

    /**
     * 异步post请求，encrypt 为 false 时参数以明文表单发送
     */
    public static void post(String url, Map<String, String> params, boolean encrypt, StringCallback callback){
        // Never adds the Token header.
        getInstance().doPost(url, params, false, encrypt, callback);
    }

    /**
     * 异步patch请求(请求参数经过rsa加密)
     * @param url
     * @param params
     */
    public static void patchEncrypted(String url, Map<String, String> params , boolean needToken ,StringCallback callback){
        getInstance().doPatch(url, params, needToken, true, callback);
    }

    /**
     * 异步patch请求，encrypt 为 false 时参数以明文表单发送
     */
    public static void patch(String url, Map<String, String> params, boolean encrypt, StringCallback callback){
        // Never adds the Token header.
        getInstance().doPatch(url, params, false, encrypt, callback);
    }

    /**
     * 带参数的get请求(请求参数经过rsa加密)
     * @param url
     * @param params
     */
    public static void getWithParams(String url, Map<String, String> params , StringCallback callback){
        getInstance().doGetWithParams(url, params, callback);
    }


    /**
     * The url is used as given; only accept-language is added.
     */
    private void doGet(String url, final StringCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("accept-language", DeviceUtil.getLanguage())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure("netFaiure" , e , callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply still reaches onSuccess, with the literal text "请求异常" as the
                // body, so callers must check the text rather than expect onFailure.
                if (response != null && response.isSuccessful()) {
                    String body = response.body().string();
                    notifySuccess(body , callback);
                } else {
                    Logger.d("==========="+"请求异常"+response.body().string());
                    notifySuccess("请求异常" , callback);
                }
            }
        });
    }

    /**
     * 带参数的get请求
     * @param url
     */
    private void doGetWithParams(String url, Map<String, String> params , final StringCallback callback) {

        // When encryption fails the callback gets onFailure("netFaiure") and no request is sent.
        String query;
        try {
            query = encryptParams(params);
        } catch (IOException e) {
            notifyFailure("netFaiure" , e , callback);
            return;
        }
        // The whole parameter set travels as one query field, giving url + "?envkeydata=" +
        // URL-encoded ciphertext.
        String encodeUrl = url + "?" + query;
        Request request = new Request.Builder()
                .url(encodeUrl)
                .addHeader("accept-language", DeviceUtil.getLanguage())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure("netFaiure" , e , callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same as doGet: a non-2xx reply is logged and reported through onSuccess with
                // "请求异常".
                if (response != null && response.isSuccessful()) {
                    String body = response.body().string();
                    notifySuccess(body , callback);
                } else {
                    Logger.d("==========="+"请求异常"+response.body().string());
                    notifySuccess("请求异常" , callback);
                }
            }
        });
    }

    /**
     * 加密传递的参数字典
     * @param params
     * @return
     */
    private String encryptParams(Map<String, String> params) throws IOException {
        // The plaintext is buildQuery's output, trailing '&' included; for example {"a":"1","b":"x
        // y"} becomes "a=1&b=x+y&" before encryption, with pairs in map iteration order.
        StringBuilder data = buildQuery(params);
        //RSA 加密
        String query = data.toString();
        String cipherText;
        try {
            Logger.d("加密前:"+query);
            // After URL encoding the query is ASCII only, so getBytes yields the same bytes under
            // any default charset.
            byte[] srcData = query.getBytes();
            // The Base64 key text is decoded into the key bytes that RsaUtils.encryptRsa takes.
            byte[] encodedKey = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDs/+wMKoIQwSakKW5j8FcUVJnKFRwcdDWT2VYe7i+iiHQouLICqH2peLKtmHBPmWV75a0DTP1vKcHCUoz8pUYk0W9igWvElZxsUte0ulNaLeH2aRnV+3JjnIx/v9uMAVZi0VJn/rkgGHhinU/F2b2bh7i34Zuee/0swZevGybSjwIDAQAB".getBytes(), Base64.DEFAULT);
            byte[] encryptedBytes = RsaUtils.encryptRsa(srcData, encodedKey);
            cipherText = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            Logger.d("加密后"+""+cipherText);
        } catch (Exception e) {
            // 加密失败时不发送明文参数
            throw new IOException("加密失败", e);
        }

        // Base64 的 + / = 和换行经 URL 编码后才能放进表单或查询串
        return "envkeydata="+URLEncoder.encode(cipherText, "utf-8");
    }

    /**
     * Every HTTP response, including error statuses, goes to onSuccess with the raw body. Only
     * transport errors reach onFailure.
     */
    private void doPost(String url, Map<String, String> params, boolean needToken, boolean encrypt, final StringCallback callback) {


        String form;
        try {
            // With encrypt the body is "envkeydata=<encoded ciphertext>"; without it, the plain
            // query including its trailing '&'.
            form = encrypt ? encryptParams(params) : buildQuery(params).toString();
        } catch (IOException e) {
            notifyFailure("网络异常" , e , callback);
            return;
        }

        //构建post请求
        Request request = buildPostRequest(url, needToken, form);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure("网络异常" , e , callback);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads the whole body into memory and closes it; the HTTP status is not
                // inspected.
                String respJson = response.body().string();
                notifySuccess(respJson , callback);
            }
        });
    }

    /**
     * Keys and values are URL-encoded as UTF-8. A null value appends the text "null", and a null
     * map throws NullPointerException.
     */
    private StringBuilder buildQuery(Map<String, String> params) {
        // Output always ends with '&' unless the map is empty, which gives "". For example
        // {"gameid":"7","lang":"zh CN"} gives "gameid=7&lang=zh+CN&".
        StringBuilder data = new StringBuilder();
        try {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for(Map.Entry<String, String> entry : set){
                data
                        .append(URLEncoder.encode(entry.getKey(), "utf-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"))
                        .append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not reached in
            // practice.
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        return data;
    }

    /**
     * Builds a PATCH with the same headers as buildPostRequest; the Token header carries
     * LoginConfig.token only when needToken is true.
     */
    private Request buildPatchRequest(String url, boolean needToken, String form) {
        String contentType = "application/x-www-form-urlencoded;charset=utf-8";
        Request request;
        // The charset in the content type makes OkHttp encode the form text as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse(contentType), form);
        if (needToken) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Token", LoginConfig.token)
                    .patch(body)
                    .addHeader("accept-language", DeviceUtil.getLanguage())
                    .build();
            // Logs only whether a token exists, masking its value as "***".
            Logger.d("======token==="+(LoginConfig.token == null ? "null" : "***"));
        } else {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .patch(body)
                    .addHeader("accept-language", DeviceUtil.getLanguage())
                    .build();
        }
        return request;
    }

    /**
     * The request body is the finished form string, already encrypted or plain as chosen by
     * doPost.
     */
    private Request buildPostRequest(String url, boolean needToken, String form) {
        String contentType = "application/x-www-form-urlencoded;charset=utf-8";
        Request request;
        RequestBody body = RequestBody.create(MediaType.parse(contentType), form);
        if (needToken) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Token", LoginConfig.token)
                    .addHeader("accept-language", DeviceUtil.getLanguage())
                    .post(body)
                    .build();
            Logger.d("======token==="+(LoginConfig.token == null ? "null" : "***"));
        } else {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("accept-language", DeviceUtil.getLanguage())
                    .post(body)
                    .build();
        }
        return request;
    }

    /**
     * Same response rules as doPost: any HTTP reply reaches onSuccess, and only transport errors
     * reach onFailure.
     */
    private void doPatch(String url, Map<String, String> params, boolean needToken, boolean encrypt, final StringCallback callback) {

        String form;
        try {
            // Same choice as in doPost; an encryption failure reports onFailure("网络异常") with no
            // request sent.
            form = encrypt ? encryptParams(params) : buildQuery(params).toString();
        } catch (IOException e) {
            notifyFailure("网络异常" , e , callback);
            return;
        }
        //构建patch请求
        Request request = buildPatchRequest(url, needToken, form);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure("网络异常" , e , callback);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Any status, 4xx and 5xx included, is delivered as the raw body through
                // onSuccess.
                String respJson = response.body().string();
                notifySuccess(respJson , callback);
            }
        });
    }


    /**
     * Both methods run on the main thread for the request helpers; an exception thrown by
     * onSuccess is caught and printed by notifySuccess.
     */
    public interface StringCallback {


        /**
         * 返回正确的结果
         * @param body
         * @throws Exception
         */
        void onSuccess(String body) throws Exception;

        void onFailure(String error, IOException e);
    }

    /**
     * Assigned in the constructor; every notification is posted through it.
     */
    private Handler mainHandler ;
    /**
     * 异常通知
     * @param message
     * @param e
     * @param callback
     */
    private void notifyFailure(final String message, final IOException e, final StringCallback callback) {
        // Nothing happens when callback is null. If onFailure throws, the Toast is skipped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onFailure(message, e);
                        // The toast shows the exception text, not the callback message: an
                        // encryption failure in doPost gives onFailure("网络异常", e) and then a toast
                        // reading "加密失败".
                        Toast.makeText(GameCore.mActivity ,e.getMessage() , Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Exceptions from onSuccess, such as a caller's JSON parse error, are printed and never turn
     * into onFailure.
     */
    private void notifySuccess(final String body, final StringCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onSuccess(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Adds no headers, and callbacks run on OkHttp's worker thread, not the main thread.
     */
    public static void downloadBytes(final String url, final BytesCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // onError always receives an empty string, never the url.
                callback.onError("");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An exception from reading the body or from onSuccess is dropped and control
                // falls through to onError(""), so a callback whose onSuccess throws is also sent
                // onError.
                if (response != null) {
                    try {
                        if (response.isSuccessful()) {
                            byte[] data = response.body().bytes();
                            callback.onSuccess(data);
                            return;
                        }
                        // A non-2xx reply closes the response before reporting the error.
                        response.close();
                        callback.onError("");
                        return;
                    } catch (Exception e) {
                    }
                }
                callback.onError("");
            }
        });
    }

    /**
     * downloadBytes calls onSuccess at most once per request; onError can follow it when onSuccess
     * throws.
     */
    public interface BytesCallback {

        void onSuccess(byte[] data) throws Exception;

        void onError(String url);
    }
}
