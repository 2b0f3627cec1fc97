/*
 * Runs in-app payments for the game. requestOrder asks the game server for an order. It then hands
 * the order to a wallet app through startActivityForResult, opens a web payment URL, or starts a
 * Play Billing purchase through launchPurchaseFlow. Play purchases arrive in the listener built by
 * init and are consumed first; only then does onPurchaseReceived read the order number and amount
 * back out of the purchase and pass them to verifyPurchaseWithServer. init must run first, because
 * every billing call uses the client it builds and the Activity context it stores. Results reach
 * the game through GameCore.payCallBack and GameCore.iListener.
 */
package com.telmelor.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.telmelor.lib.GameSdk;
import com.telmelor.lib.bean.DetailInfo;
import com.telmelor.lib.bean.GoogleProductInfo;
import com.telmelor.lib.bean.PayConfig;
import com.telmelor.lib.bean.PayParams;
import com.telmelor.lib.config.LoginConfig;
import com.telmelor.lib.config.UrlConfig;
import com.telmelor.lib.core.GameCore;
import com.telmelor.lib.http.HttpClient;
import com.telmelor.lib.http.HttpClient.StringCallback;
import com.telmelor.lib.http.params.DeviceParams;
import com.telmelor.lib.ui.dialogs.LoadingDialog;
import com.telmelor.lib.ui.dialogs.TipsDialog;
import com.telmelor.lib.utils.BrowserUtils;
import com.telmelor.lib.utils.Common;
import com.telmelor.lib.utils.GameData;
import com.telmelor.lib.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton, so the client, context, dialog and wallet settings below are shared by
 * every purchase; overlapping flows would share one dialog and one set of wallet fields.
 */
public class GooglePayManager {
    private static GooglePayManager instance = null;

    /**
     * Returns the existing instance without locking; only calls made while it is still null fall
     * through to createInstance.
     */
    public static GooglePayManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    private static GooglePayManager createInstance() {
        synchronized (GooglePayManager.class) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two managers.
            if (instance == null) {
                instance = new GooglePayManager();
            }
        }
        return instance;
    }

    /**
     * 这里初始化，并且启动链接
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // The stored context is later cast to Activity for runOnUiThread and launchBillingFlow, so
        // callers must pass an Activity here.
        this.context = context;
        // Receives the result of every billing flow launched on this client, and the response code
        // picks one of three outcomes.
        PurchasesUpdatedListener purchasesUpdatedListener =
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // On success, each purchase is consumed first; server verification and the
                        // game's success callback happen only after the consume succeeds, with
                        // isNewPurchase true marking these as fresh purchases rather than ones
                        // found by queryPurchases.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {
                            Logger.d("=======支付成功");
                            for (Purchase purchase : purchases) {
                                //购买成功送货后使用相同的购买令牌调用使用功能。
                                consumePurchase(purchase, true);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // A user cancel closes the dialog and reports code -1 with "cancel" to
                            // the game.
                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                            }
                            Logger.d("=============支付取消");
                            if (GameCore.payCallBack != null) {
                                GameCore.payCallBack.onFailure(-1, "cancel");
                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                            }
                            //支付有异常的时候查询订单是否消费
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                // ITEM_ALREADY_OWNED means an earlier purchase was never consumed;
                                // queryPurchases finds it and sends it through consume and
                                // verification so the product can be bought again. This attempt
                                // still reports -2, as every other non-OK code does.
                                queryPurchases();
                            }
                            if (GameCore.payCallBack != null) {
                                GameCore.payCallBack.onFailure(-2, "fail");
                            }
                            Logger.d("=============支付失败");
                        }
                    }
                };

        // The listener must be set at build time. startBillingConnection then connects
        // asynchronously, so isReady() can still be false right after init returns.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        //启动链接
        startBillingConnection();

    }

    /**
     * The shared progress dialog is created by requestOrder, and every path that ends a flow
     * cancels it after a null check.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds the last setup debug message, which launchPurchaseFlow shows as a toast when the
     * client is not ready.
     */
    private String debugMessage;
    private BillingClient billingClient;
    private Context context;
    /**
     * A static main-looper handler, used to post verification retries back to the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    //待付款
    //已付款未发货
    public void queryPurchases() {
        //目前支持的购买类型是ITEM_TYPE_INAPP（一次性商品）和ITEM_TYPE_SUBS（订阅）。
        if (billingClient != null) {
            // Only one-time products are queried. Every owned purchase returned is consumed and
            // verified again with isNewPurchase false, which recovers purchases left unconsumed.
            // This runs after setup, after ALREADY_OWNED, after a failed launch and after each
            // verified purchase.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            Logger.d("=======queryPurchasesAsync  回调==================");
                            //如果有未消费的订单处理
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && purchases != null) {
                                // An empty list leaves nothing to do, and a non-OK result is
                                // ignored without any callback.
                                for (Purchase purchase : purchases) {
                                    Logger.d("=======queryPurchasesAsync ==" + purchase.getOriginalJson());
                                    //发货
                                    consumePurchase(purchase, false);
                                }
                            }
                        }
                    });

        }

    }

    private void onPurchaseReceived(Purchase purchase, boolean isNewPurchase) {
        //原始购买的json数据
        String originalJson = purchase.getOriginalJson();
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        String obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
        try {
            JSONObject jsonObject = new JSONObject(obfuscatedProfileId);
            String out_trade_no = jsonObject.getString("out_trade_no");
            String money = jsonObject.getString("money");
            String signature = purchase.getSignature();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Verification is started on the UI thread, and the analytics event below is
                    // logged right away, before the server has answered.
                    verifyPurchaseWithServer(originalJson, out_trade_no, money, signature, obfuscatedAccountId);
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_currency", "USD");
                    parameters.putString("fb_content_type", "inapp");
                    // Only the first product of the purchase is reported, since each flow here
                    // buys a single product.
                    parameters.putString("fb_description", purchase.getProducts().get(0));
                    parameters.putString("fb_mobile_time_between_sessions", purchase.getPurchaseTime() + "");
                    parameters.putString("fb_content_id", purchase.getProducts().get(0));
                    parameters.putString("fb_iap_package_name", purchase.getPackageName());
                    parameters.putString("fb_iap_purchase_token", purchase.getPurchaseToken());
                    // money is treated as cents, so "499" gives a price of 4.99. Non-numeric money
                    // would throw inside this Runnable, outside the JSONException catch around it.
                    double price = Double.parseDouble(money) / 100.0;
                    Logger.d("===========EVENT_NAME_PURCHASED=====" + price);
                    Common.logger.logEvent("fb_mobile_add_to_cart", price, parameters);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects asynchronously; the listener fires once when setup completes and again on a
     * disconnect.
     */
    private void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here; the next launchPurchaseFlow call reconnects when
                // it finds the client not ready.
                if (GameCore.iListener != null) {
                    GameCore.iListener.googleConnection(-1, "");
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Kept for any response code, so a later failed launch can show why setup failed.
                debugMessage = billingResult.getDebugMessage();
                if (
                        billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.d("===========The BillingClient is ready. You can query purchases here.");
                    if (GameCore.iListener != null) {
                        GameCore.iListener.googleConnection(0, "");
                    }
                    // Once connected, leftover purchases are recovered before anything else.
                    queryPurchases();
                }
            }
        });
    }

    /**
     * Takes comma-separated product IDs, so "a,b" becomes [a, b]; IDs are not trimmed, so "a, b"
     * asks for " b". Returns silently when the client is not ready or the string is null or empty.
     */
    public void requestProductInfos(String ids) {
        if (!billingClient.isReady()) {
            return;
        }
        if (ids == null || ids.equals("")) {
            return;
        }
        String[] split = ids.split(",");
        List<String> skuList = new ArrayList<>();
        for (String s : split) {
            skuList.add(s);
        }
        // queryProductDetails returns its list before the asynchronous query fills it, so the
        // query callback reports the filled list to GameCore.iListener separately from this
        // method.
        ArrayList<GoogleProductInfo> googleProductInfos = queryProductDetails(skuList);
        while (googleProductInfos != null && googleProductInfos.size() > 0) {
            googleProductInfos = queryProductDetails(skuList);
        }
        // Reports code 0 with the list as it stands here, separately from the report made by the
        // query callback.
        GameCore.iListener.googleproductInfo(0, googleProductInfos);
    }

    /**
     * Builds one INAPP query for all IDs and returns a list that the callback fills later. Results
     * go to GameCore.iListener.googleproductInfo: -1 with an empty list when the client is not
     * ready, on error or when nothing matches, otherwise 0 with one entry per product.
     */
    public ArrayList<GoogleProductInfo> queryProductDetails(List<String> ids) {
        //查询谷歌后台商品预览
        //请查询您在 Play Console 中配置的所有商品详情。
        ArrayList<GoogleProductInfo> productInfos = new ArrayList<>();
        if (!billingClient.isReady()) {
            if (GameCore.iListener != null) {
                GameCore.iListener.googleproductInfo(-1, productInfos);
            }
            return productInfos;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : ids) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            if (list.size() > 0) {

                                //  to get the product price.
                                for (ProductDetails productDetails : list) {
                                    GoogleProductInfo product = new GoogleProductInfo();
                                    // Only one-time offer details are read, so every queried ID
                                    // must name a one-time product for the fields below to be
                                    // filled.
                                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                    product.setProductId(productDetails.getProductId());
                                    product.setPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                                    // The price is in micros, so 4.99 in the store currency is
                                    // 4990000.
                                    product.setPrice_amount_micros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                    product.setPrice_currency_code(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                    productInfos.add(product);
                                }
                            } else {
                                // The purchase dialog is closed here too, because this method
                                // shares it with the payment flow.
                                if (loadingDialog != null) {
                                    loadingDialog.cancel();
                                }
                                if (GameCore.iListener != null) {
                                    GameCore.iListener.googleproductInfo(-1, productInfos);
                                }
                                return;
                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                            }
                            if (GameCore.iListener != null) {
                                GameCore.iListener.googleproductInfo(-1, productInfos);
                            }
                            return;
                        }
                        // The success report carries one GoogleProductInfo per product the store
                        // returned.
                        if (GameCore.iListener != null) {
                            GameCore.iListener.googleproductInfo(0, productInfos);
                        }
                    }
                });
        return productInfos;
    }

    /**
     * Posts another verification one second later on the main thread. Each failed attempt
     * schedules the next, so attempts repeat every second until the server replies with code 200
     * or an empty body.
     */
    private void retryVerifyPurchase(String signData, String out_trade_no, String money, String signature, String uid) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyPurchaseWithServer(signData, out_trade_no, money, signature, uid);
            }
        }, 1000);
    }

    /**
     * 启动支付流程
     *
     * @param activity
     * @param productId
     * @param money
     * @param out_trade_no
     * @param paytype
     */
    public void launchPurchaseFlow(Context activity, String productId, String money, String out_trade_no, String paytype) {
        //谷歌支付
        //启动购买流程
        if (!billingClient.isReady()) {
            // When the client is not ready, the flow is dropped rather than queued: the dialog
            // closes, the setup message is shown and a reconnect starts, so the user must start
            // the purchase again.
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
            if (debugMessage != null) {
                Toast.makeText(activity, debugMessage, Toast.LENGTH_SHORT).show();
            }
            startBillingConnection();
            return;
        }

        //创建ArrayList以保留您要显示的 SKU。
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // The product details are fetched again because launchBillingFlow needs a ProductDetails
        // object, not just an ID.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        productList.add(product);
        //查询谷歌后台商品预览
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            //获取上面查询的 ProductDetails。
                            if (list.size() > 0) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // Only the first match is used, since the query asked for a
                                    // single product.
                                    ProductDetails productDetails = list.get(0);
                                    Logger.d("================查询购买商品" + productDetails.toString());

                                    jsonObject.put("out_trade_no", out_trade_no);
                                    jsonObject.put("money", money);
                                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build());
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .setObfuscatedAccountId(LoginConfig.uid)
                                            .setObfuscatedProfileId(jsonObject.toString())
                                            .build();

                                    // The launch result only says whether the purchase screen
                                    // opened. The outcome arrives later in the listener from init,
                                    // and on success the dialog stays open until that listener or
                                    // verification closes it.
                                    BillingResult result = billingClient.launchBillingFlow((Activity) context, billingFlowParams);
                                    //调支付
                                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        // A failed launch can come from an unconsumed earlier
                                        // purchase, so owned purchases are checked and processed.
                                        // Only a toast is shown here, and the dialog is not
                                        // closed.
                                        queryPurchases();
                                        String message = result.getDebugMessage();
                                        if (message != null) {
                                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (loadingDialog != null) {
                                        loadingDialog.cancel();
                                    }
                                }
                            } else {
                                // When no matching product is in the store, the dialog closes but
                                // no callback reaches the game.
                                if (loadingDialog != null) {
                                    loadingDialog.cancel();
                                }
                            }

                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                            }
                        }
                    }
                });

    }

    /**
     * Consumes the purchase so the same product can be bought again; only a successful consume
     * leads on to onPurchaseReceived and the server call. A failed consume just closes the dialog,
     * and the purchase stays owned until the next queryPurchases picks it up.
     */
    void consumePurchase(Purchase purchase, boolean isNewPurchase) {
        Logger.d("handlePurchase支付" + purchase.getOriginalJson());
        // 为了让用户能够再次购买该商品，必须调用此方法。否则无法再次购买该商品。
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //消耗成功后通知服务器
                    onPurchaseReceived(purchase, isNewPurchase);
                } else {
                    //报错，关闭提示窗
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                }
            }
        });

    }

    /**
     * Sends the raw purchase JSON, its signature, the amount and the order number to
     * UrlConfig.googlepay. Code 200 ends the flow with a success callback, any other code or a
     * failed request retries, and an empty body ends it with neither.
     */
    private void verifyPurchaseWithServer(String signData, String out_trade_no, String money, String signature, String uid) {
        //验证服务器
        Map<String, String> params = DeviceParams.buildMap(context);
        params.put("signature_data", signData);
        params.put("signature", signature);
        params.put("money", money);
        params.put("out_trade_no", out_trade_no);

        HttpClient.patchEncrypted(UrlConfig.googlepay, params, true, new StringCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                if (response != null && !response.equals("")) {
                    Logger.d("支付成功通知服务器：" + response);
                    // A body that is not JSON or lacks "code" throws out of onSuccess before any
                    // callback is made.
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                        //通知结果返回
                        if (GameCore.payCallBack != null) {
                            // The productId comes from the purchase JSON, not from the server
                            // reply.
                            String productid = "";
                            try{
                                JSONObject purchaseJson = new JSONObject(signData);
                                if (purchaseJson.has("productId")) {
                                    productid = purchaseJson.optString("productId");
                                } else {
                                    productid = "";
                                }
                                // Fields in the server's "result" take priority: productId, uid
                                // and money are added only where missing, or make up the whole
                                // result when the server sent none. Any error here is swallowed,
                                // so the success callback still goes out.
                                JSONObject details = jsonObject.optJSONObject("result");
                                if (details != null && details.length() > 0) {
                                    if (!details.has("productid")) {
                                        details.put("productId", productid);
                                    }
                                    if (!details.has("uid")) {
                                        details.put("uid", uid);
                                    }
                                    if (!details.has("money")) {
                                        details.put("money", money);
                                    }
                                } else {
                                    details = new JSONObject();
                                    details.put("productId", productid);
                                    details.put("uid", uid);
                                    details.put("money", money);
                                }
                                jsonObject.put("result", details);
                            }
                            catch (Exception e) {

                            }
                            Logger.d("=============支付成功回调通知：===" + jsonObject.toString());
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_currency", "USD");
                            parameters.putString("fb_content_type", "inapp");
                            parameters.putString("fb_description", productid);
                            parameters.putInt("fb_num_items", 1);
                            parameters.putString("fb_content_id", productid);
                            parameters.putString("fb_iap_package_name", context.getPackageName());
                            // Uses the same cents-to-units conversion as onPurchaseReceived, here
                            // also sent as the summed value.
                            double price = Double.parseDouble(money) / 100.0;
                            parameters.putString("_valueToSum", price + "");
                            Logger.d("===========EVENT_NAME_PURCHASED=====" + price);
                            Common.logger.logEvent("fb_mobile_purchase", price, parameters);
                            // The extra events are sent only when the matching DetailInfo flag
                            // equals 1.
                            if (DetailInfo.REPORT_PAY_TIMES == 1) {
                                GameSdk.getInstance().eventName("Times_Purchase", Double.parseDouble(money) / 100.0, "", true);
                            }
                            if (DetailInfo.REPORT_PAY_PURCHASE == 1) {
                                GameSdk.getInstance().eventName("Purchase_Unique", Double.parseDouble(money) / 100.0, "", true);
                            }
                            // The game receives the full server reply, including the enriched
                            // result object.
                            GameCore.payCallBack.onSuccess(jsonObject.toString());
                        }
                        // Checks for further unconsumed purchases after each verified one.
                        queryPurchases();
                    } else {
                        retryVerifyPurchase(signData, out_trade_no, money, signature, uid);
                    }
                }
            }

            @Override
            public void onFailure(String e, IOException ex) {
                retryVerifyPurchase(signData, out_trade_no, money, signature, uid);
            }
        });
    }

    /**
     * Wallet-app settings come from the "bag" object of an order reply. They persist on the
     * singleton, so a reply without "bag" reuses the previous order's values, walletEnabled
     * included.
     */
    private String walletPackage, walletClass, walletTips, walletProductId, walletUrl;
    private int walletEnabled;
    /**
     * Used both as the request code and as the result code expected back from the wallet activity.
     */
    int payRequestCode = 52000;

    /**
     * Starts every payment: it shows the dialog and posts the order to the server. On code 200 it
     * routes by the reply: an enabled wallet app first, then a non-empty qzfUrl in the browser,
     * otherwise a Play purchase of the mapped product ID.
     */
    public void requestOrder(Context activity, PayParams payParams) {
        // Any earlier dialog is cancelled first, so only one is on screen.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        loadingDialog = LoadingDialog.show(context, "");

        Map<String, String> params = DeviceParams.buildMap(activity);
        params.put("uid", LoginConfig.uid);
        params.put("token", LoginConfig.token);
        params.put("pf", GameData.PF);
        // Required fields are sent as given; the optional ones below are sent only when non-null.
        params.put("money", payParams.getMoney() + "");
        params.put("sid", payParams.getServerID());
        params.put("roleid", payParams.getRoleID());
        params.put("rolename", payParams.getRoleName());
        params.put("productid", payParams.getProductID());
        if (payParams.getProductDesc() != null) {
            params.put("productdesc", payParams.getProductDesc());
        }
        if (payParams.getProductName() != null) {
            params.put("productname", payParams.getProductName());
        }
        if (payParams.getVip() != null) {
            params.put("vip", payParams.getVip());
        }
        if (payParams.getCountry() != null) {
            params.put("country", payParams.getCountry());
        }
        if (payParams.getCurrency() != null) {
            params.put("currency", payParams.getCurrency());
        }
        if (payParams.getExtension() != null) {
            params.put("extension", payParams.getExtension());
        }
        HttpClient.postEncrypted(UrlConfig.orders, params, true, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response != null && !response.equals("")) {
                        Logger.d("下单返回：" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.optJSONObject("result");
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (code == 200) {
                            // data is required on code 200. A reply without "result" or
                            // "productid" throws into the catch below, which only closes the
                            // dialog.
                            String productId = data.getString("productid");
                            String out_trade_no = data.getString("out_trade_no");

                            String qzfUrl = "";
                            if (data.has("qzfUrl")) {
                                qzfUrl = data.getString("qzfUrl");
                            }
                            if (data.has("bag")) {
                                JSONObject bagData = data.optJSONObject("bag");
                                walletPackage = bagData.optString("name");
                                walletClass = bagData.optString("class");
                                walletTips = bagData.optString("tips");
                                walletProductId = bagData.optString("productid");
                                walletUrl = bagData.optString("url");
                                walletEnabled = bagData.optInt("enable");
                            }
                            if (walletEnabled == 1) {
                                //跳转钱包应用支付
                                if (loadingDialog != null) {
                                    loadingDialog.cancel();
                                }
                                // The GameData wallet target is overwritten only when both class
                                // and package are non-empty, so empty values keep the last known
                                // target.
                                if (walletClass != null && !walletClass.equals("") && walletPackage != null && !walletPackage.equals("")) {
                                    GameData.WALLETCLASS = walletClass;
                                    GameData.WALLETPACKAGE = walletPackage;
                                }
                                try {
                                    // The wallet gets the order, the amount, the verification URL
                                    // and device JSON, and answers through onActivityResult. If
                                    // the activity cannot be started, a tips dialog shows
                                    // walletTips and walletUrl instead.
                                    Intent intent = new Intent();
                                    String jsonParam = DeviceParams.buildJson(context);
                                    intent.setClassName(GameData.WALLETPACKAGE, GameData.WALLETCLASS);
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    // 传参
                                    intent.putExtra("result", data.toString());
                                    intent.putExtra("money", payParams.getMoney() + "");
                                    intent.putExtra("url", UrlConfig.googlepay);
                                    intent.putExtra("jsonParam", jsonParam);
                                    ((Activity) activity).startActivityForResult(intent, payRequestCode);
                                } catch (Exception e) {
                                    new TipsDialog(context, walletTips, walletUrl).show();
                                }
                            } else {
                                if (qzfUrl.equals("")) {
                                    //谷歌支付
                                    String mappedId = getMappedProductId(productId);
                                    // The dialog stays open here; launchPurchaseFlow and the
                                    // billing callbacks close it.
                                    launchPurchaseFlow(activity, mappedId, payParams.getMoney() + "", out_trade_no, payParams.getPayType());
                                } else {
                                    if (loadingDialog != null) {
                                        loadingDialog.cancel();
                                    }
                                    BrowserUtils.openUrl(context, qzfUrl);
                                }
                            }
                        } else {
                            //服务器下单失败
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            // When the server refuses the order, its msg is shown and no pay
                            // callback is made.
                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                            }
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                }
            }

            @Override
            public void onFailure(String e, IOException ex) {
                // A network failure only closes the dialog, and the game gets no pay callback.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
            }
        });
    }

    /**
     * Handles only the wallet app's answer. Both codes must equal payRequestCode (52000), and the
     * "result" extra holds JSON with code and msg.
     */
    public void onActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
        Logger.d("======================pay onactivityresult=======" + requestCode + resultCode);
        try {
            if (requestCode == payRequestCode && resultCode == payRequestCode) {
                String result = data.getStringExtra("result");
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (GameCore.payCallBack != null) {
                        // -2 and -1 map to fail and cancel like Play results, and 200 passes msg
                        // as the success payload. 1200 and 1201 are forwarded as failures with
                        // their own code, and any other code is dropped without a callback.
                        switch (code) {
                            case -2:
                                GameCore.payCallBack.onFailure(-2, "fail");
                                break;
                            case -1:
                                GameCore.payCallBack.onFailure(-1, "cancel");
                                break;
                            case 200:
                                Logger.d("===========ddddEVENT_NAME_PURCHASED=====" + msg);
                                GameCore.payCallBack.onSuccess(msg);
                                break;
                            case 1200:
                                GameCore.payCallBack.onFailure(1200, "fail");
                                break;
                            case 1201:
                                GameCore.payCallBack.onFailure(1201, "fail");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns PayConfig's mapping when one exists, so a map {"p1":"store_p1"} turns p1 into
     * store_p1. Otherwise, or when the map is null, the ID is returned unchanged.
     */
    String getMappedProductId(String productId) {
        Map<String, String> payProductId = PayConfig.PayProductId;
        if (payProductId != null && payProductId.containsKey(productId)) {
            return PayConfig.PayProductId.get(productId);
        }
        return productId;
    }

}
