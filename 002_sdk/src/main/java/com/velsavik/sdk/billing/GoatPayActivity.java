/*
 * Runs one in-app purchase as its own screen, taking the order from the launching intent and
 * driving everything from events of the shared purchase client. Once connected it creates a server
 * order and then queries existing purchases. A leftover purchase for the same sku is verified with
 * the server and consumed before a new billing flow starts; otherwise the sku detail is fetched
 * and the billing flow launched. A purchase-update event then verifies and consumes the new
 * purchase. Every path ends in doPurchaseSuccessCallback or doPurchaseFailureCallback, both of
 * which report to the client's purchase callback and finish the activity, while gpPay is the
 * shared order state, mirrored to a file cache under the key "pay".
 */
package com.velsavik.sdk.billing;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.billing.bean.GPPay;
import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.billing.bean.Pur;
import com.velsavik.sdk.billing.clients.PurchaseClient;
import com.velsavik.sdk.billing.storage.PurchaseStorage;
import com.velsavik.sdk.billing.utils.BillingClientUtils;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.CreateOrder;
import com.velsavik.sdk.views.ViewManager;
import com.google.gson.JsonObject;

/**
 * 支付
 */
public class GoatPayActivity extends AppCompatActivity {

    private final String TAG = "GoatPayActivity";

    /**
     * Order state for this flow: read from the intent in onCreate, given the server order id after
     * createOrder succeeds, given signature and receipt text before being stored locally, and set
     * to null in onDestroy.
     */
    private GPPay gpPay;


    /**
     * Verifies a purchase with the server under the given order id, then consumes it and ends the
     * flow with the success callback. It is used for a fresh purchase and, in the
     * existing-purchase path, when the only order id left is the current one.
     */
    private void acknowledgeAndConsumeThenClosePurchaseFlow(String orderId, final Purchase purchase) {
        GoatIDispatcherCallback<OrderInfo> callback = new GoatIDispatcherCallback<OrderInfo>() {
            @Override
            public void onError(Exception error) {
                doPurchaseFailureCallback(error.getMessage());
            }

            @Override
            public void onFailure(int code, String msg) {
                // Codes 1014 and 1011 are treated, per the log text, as a purchase the server had
                // already confirmed, so the purchase is still consumed instead of failing; any
                // other code fails the flow with the server message.
                switch (code) {
                    case 1014:
                    case 1011:
                        Log.d(TAG, "PurchasesUpdate - 订单已被确认，此次是重新发起的校验请求");
                        consumeSkuThenClosePurchaseFlow(purchase.getPurchaseToken());
                        break;
                    default:
                        doPurchaseFailureCallback(msg);
                        break;
                }
            }

            @Override
            public void onSuccess(String msg, OrderInfo data) {
                // A tracking failure is caught on its own so it can never stop the local cleanup
                // or the consume step below.
                try {
                    GoatPay pay = new GoatPay();
                    pay.setAmount(data.amount);
                    pay.setCurrency(data.currency);
                    SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), pay);
                    Log.d(TAG, "PurchasesUpdate - 商品已确认，上报第三方");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Deletes the stored copy keyed by the original JSON, the same text saved through
                    // gpPay.setReceiptData when a purchase arrived without its own order id.
                    PurchaseStorage.getInstance(GoatPayActivity.this).delete(purchase.getOriginalJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                consumeSkuThenClosePurchaseFlow(purchase.getPurchaseToken());
            }
        };
        Log.d(TAG, "PurchasesUpdate - 发起校验订单请求");
        // The retry counter is reset before every verification so retries from an earlier call are
        // not counted against this one.
        GoatBilling.getInstance().resetCurRetryTimes();
        GoatBilling.getInstance().verifyPaymentWithoutOrderId(this, orderId, purchase.getSignature(), purchase.getOriginalJson(), callback);
    }

    /**
     * Same verification as the close variant, but after consuming it goes on to start the new
     * billing flow, so a leftover purchase is cleared before the current order is bought.
     */
    private void acknowledgeAndConsumeThenLaunchPurchaseFlow(String orderId, final Purchase purchase) {
        GoatIDispatcherCallback<OrderInfo> callback = new GoatIDispatcherCallback<OrderInfo>() {
            @Override
            public void onError(Exception error) {
                doPurchaseFailureCallback(error.getMessage());
            }

            @Override
            public void onFailure(int code, String msg) {
                switch (code) {
                    case 1014:
                    case 1011:
                        Log.d(TAG, "QueryExitPurchases - 订单已被确认，此次是重新发起的校验请求");
                        consumeSkuThenLaunchPurchaseFlow(purchase.getPurchaseToken());
                        break;
                    default:
                        doPurchaseFailureCallback(msg);
                        break;
                }
            }

            @Override
            public void onSuccess(String msg, OrderInfo data) {
                try {
                    GoatPay pay = new GoatPay();
                    pay.setAmount(data.amount);
                    pay.setCurrency(data.currency);
                    SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), pay);
                    Log.d(TAG, "QueryExitPurchases - 商品已确认，上报第三方");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    PurchaseStorage.getInstance(GoatPayActivity.this).delete(purchase.getOriginalJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                consumeSkuThenLaunchPurchaseFlow(purchase.getPurchaseToken());
            }
        };
        Log.d(TAG, "QueryExitPurchases - 发起校验订单请求");
        GoatBilling.getInstance().resetCurRetryTimes();
        GoatBilling.getInstance().verifyPaymentWithoutOrderId(this, orderId, purchase.getSignature(), purchase.getOriginalJson(), callback);
    }

    /**
     * Fetched per call from the application context; every observer and call in this class works
     * on that same shared client.
     */
    private PurchaseClient client() {
        return PurchaseClient.getInstance(getApplication());
    }

    /**
     * Builds the consume parameters from the token and consumes asynchronously; result code 0 ends
     * in success, any other code fails with a request to restart, since the purchase stays
     * unconsumed.
     */
    private void consumeSkuThenClosePurchaseFlow(String token) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(token);
        ConsumeParams params = builder.build();
        client().consumeAsync(params, (result, c) -> {
            Log.d(TAG, "PurchasesUpdate - 确认商品的消费状态:" + result.getResponseCode());
            if (result.getResponseCode() == 0) {
                doPurchaseSuccessCallback();
            } else {
                doPurchaseFailureCallback("Please restart the purchase process to complete the last order.");
            }
        });
    }

    /**
     * Only after the leftover purchase is consumed with code 0 does the new purchase start,
     * through launchBillingFlowWithQuerySkuDetail.
     */
    private void consumeSkuThenLaunchPurchaseFlow(String token) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(token);
        ConsumeParams params = builder.build();
        client().consumeAsync(params, (result, c) -> {
            Log.d(TAG, "QueryExitPurchases - 确认商品的消费状态:" + result.getResponseCode());
            if (result.getResponseCode() == 0) {
                launchBillingFlowWithQuerySkuDetail();
            } else {
                doPurchaseFailureCallback("Please restart the purchase process to complete the last order.");
            }
        });
    }

    /**
     * The failure callback with code 1 is posted in finally so the caller is told even if posting
     * the toast throws, and the activity is finished in every case.
     */
    private void doPurchaseFailureCallback(final String message) {
        ViewManager.dismissLoading();
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GoatIDispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), 1, message);
                }
            });
            finish();
        }

    }

    /**
     * The caller's callback gets the fixed success message and an empty JsonObject as its data.
     */
    private void doPurchaseSuccessCallback() {
        ViewManager.dismissLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "The purchase process completed successfully";
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                GoatIDispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(), msg, new JsonObject());
            }
        });
        finish();
    }

    /**
     * Starts the actual purchase for gpPay's sku; an empty sku fails at once.
     */
    private void launchBillingFlowWithQuerySkuDetail() {
        String skuId = gpPay.getSkuId();
        if (TextUtils.isEmpty(skuId)) {
            doPurchaseFailureCallback("Sku ID is not set,please try it again.");
        } else {
            // The order is cached first so updateOrder can restore it if gpPay is null when the
            // purchase-update event arrives.
            saveOrder();
            // With a cached sku detail the flow launches directly; otherwise querySkuDetails is
            // sent and registerQuerySkuDetailObserver launches the flow when that result comes
            // back.
            if (client().isSkuDetailExist(skuId)) {
                client().launchBillingFlow(this, skuId, gpPay.getUserId(), gpPay.getObfuscatedProfileId());
            } else {
                client().querySkuDetails(skuId);
            }
        }

    }

    /**
     * Start of the chain: a true status creates the server order, a false status fails the flow.
     */
    private void registerConnectionObserver() {
        client().connectionStatus.observe(this, status -> {
            Log.d(TAG, "Google服务链接状态: " + status);
            if (status) {
                CreateOrder createOrder = new CreateOrder();
                createOrder.setSkuId(gpPay.getSkuId());
                // The numeric amount is turned into a string by concatenating it with an empty
                // string.
                createOrder.setAmount(gpPay.getAmount() + "");
                createOrder.setCurrency(gpPay.getCurrency());
                createOrder.setServerId(gpPay.getServerId());
                createOrder.setServerName(gpPay.getServerName());
                createOrder.setRoleId(gpPay.getRoleId());
                createOrder.setRoleName(gpPay.getRoleName());
                createOrder.setCpOrderId(gpPay.getCpOrderId());
                createOrder.setPayWay("GooglePlay");
                createOrder.setExt(gpPay.getExt());
                GoatHttpApi.createOrder(this, createOrder, new GoatIDispatcherCallback<OrderInfo>() {
                    @Override
                    public void onError(Exception error) {
                        doPurchaseFailureCallback(error.getMessage());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        doPurchaseFailureCallback(msg);
                    }

                    @Override
                    public void onSuccess(String msg, OrderInfo data) {
                        // A success response without an order id is still treated as failure,
                        // because later steps need that id.
                        if (TextUtils.isEmpty(data.orderId)) {
                            doPurchaseFailureCallback("Can not create the order");
                        } else {
                            // The id is stored before queryPurchases so the existing-purchase path
                            // can fall back on it.
                            gpPay.setOrderId(data.orderId);
                            Log.d(TAG, "创建订单成功，订单ID: " + data.orderId);
                            client().queryPurchases();
                        }

                    }
                }, new com.google.gson.reflect.TypeToken<Resp<OrderInfo>>() {
                });
            } else {
                doPurchaseFailureCallback("Google Play connection fail,Please try it again later.");
            }
        });
    }

    /**
     * A launch event with code 0 only records the open-pay-interface tracking event; any other
     * code fails the flow with its message.
     */
    private void registerErrorObserver(final Activity activity) {
        client().launchErrorEvent.observe(this, error -> {
            if (error.code == 0) {
                try {
                    SDKTrackManager.getInstance().trackEvent(activity.getApplicationContext(), "open_pay_interface");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                doPurchaseFailureCallback(error.message);
            }
        });

        // Every purchase error event ends the flow with its message.
        client().purchaseErrorEvent.observe(this, error -> doPurchaseFailureCallback(error.message));
    }

    private void registerPurchasesUpdateObserver() {
        // Handles the purchases delivered after a billing flow; a null or empty list fails the
        // flow.
        client().purchaseUpdateEvent.observe(this, listHashMap -> {
            if (null != listHashMap && listHashMap.size() != 0) {
                // Restores gpPay from the cache if it is null, since gpPay.getSkuId() is read
                // right below.
                updateOrder();
                Pur pur = null;
                Purchase finalPurchase = null;
                // Each original JSON is parsed into Pur and the first one whose productId equals the
                // order's sku is taken; after a match, pur holds that same parsed value.
                for (Purchase purchase : listHashMap) {
                    String receiptData = purchase.getOriginalJson();
                    pur = BillingClientUtils.getGson().fromJson(receiptData, Pur.class);
                    if (pur.productId.equals(gpPay.getSkuId())) {
                        finalPurchase = purchase;
                        break;
                    }

                }
                if (finalPurchase == null) {
                    Log.d(TAG, "PurchasesUpdate -  未查询到购买的商品");
                    doPurchaseFailureCallback("Your purchase is not match the process");
                } else {
                    Log.d(TAG, "PurchasesUpdate - 支付状态" + pur.purchaseState + ":" + finalPurchase.getPurchaseState());
                    // A purchase state of 0 or 2 fails with the unspecified or pending message, 1 goes
                    // on to verification, and any other value fails.
                    if (finalPurchase.getPurchaseState() == 0) {
                        doPurchaseFailureCallback("Your purchase state is unspecified,please concat the Google Play");
                    } else if (finalPurchase.getPurchaseState() == 2) {
                        doPurchaseFailureCallback("Your purchase state is pending,please try it again later.");
                    } else if (finalPurchase.getPurchaseState() == 1) {
                        // The loading view stays up during verification and is dismissed by the
                        // success or failure callback.
                        ViewManager.showLoading(GoatPayActivity.this, "Pending...");
                        String orderIdInPurchase = pur.getGoatOrderId();
                        // Without an order id inside the purchase, the current order id is used,
                        // and gpPay is stored with the signature and the original JSON as receipt text, so
                        // the existing-purchase path can later find the id by the same JSON.
                        if (TextUtils.isEmpty(orderIdInPurchase)) {
                            orderIdInPurchase = gpPay.getOrderId();
                            Log.d(TAG, "PurchasesUpdate - 未查询到已购商品订单ID号，将订单和票据存本地");
                            gpPay.setSignature(finalPurchase.getSignature());
                            gpPay.setReceiptData(finalPurchase.getOriginalJson());
                            try {
                                PurchaseStorage.getInstance(GoatPayActivity.this).add(gpPay);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d(TAG, "PurchasesUpdate -  查询到已购商品订单ID号:" + orderIdInPurchase);
                        }
                        acknowledgeAndConsumeThenClosePurchaseFlow(orderIdInPurchase, finalPurchase);
                    } else {
                        doPurchaseFailureCallback("Your purchase state is not purchased");
                    }
                }


            } else {
                Log.d(TAG, "PurchasesUpdate - 没有任何购买的商品");
                doPurchaseFailureCallback("You don't have any purchases");
            }
        });
    }

    /**
     * Handles the result of queryPurchases; no list, an empty list or no match with the current
     * sku goes straight to a new purchase.
     */
    private void registerQueryExitPurchasesObserver() {
        client().existPurchaseEvent.observe(this, exitPurchase -> {
            if (null != exitPurchase && exitPurchase.size() != 0) {
                Pur pur = null;
                Purchase finalPurchase = null;
                for (Purchase purchase : exitPurchase) {
                    String receiptData = purchase.getOriginalJson();
                    pur = BillingClientUtils.getGson().fromJson(receiptData, Pur.class);
                    if (pur.productId.equals(gpPay.getSkuId())) {
                        finalPurchase = purchase;
                        break;
                    }

                }
                if (finalPurchase == null) {
                    Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品:null");
                    launchBillingFlowWithQuerySkuDetail();
                } else {
                    Log.d(TAG, "QueryExitPurchases -  查询到商品[" + pur.productId + "]");
                    Log.d(TAG, "QueryExitPurchases - 支付状态" + pur.purchaseState + ":" + finalPurchase.getPurchaseState());
                    // Same purchase-state branches as the purchase-update path, with messages that refer to
                    // the last purchase.
                    if (finalPurchase.getPurchaseState() == 0) {
                        doPurchaseFailureCallback("Your last purchase state is unspecified,please concat the Google Play");
                    } else if (finalPurchase.getPurchaseState() == 2) {
                        doPurchaseFailureCallback("Your last purchase state is pending,please try it again later.");
                    } else if (finalPurchase.getPurchaseState() == 1) {
                        Log.d(TAG, "QueryExitPurchases -  查询到待消费商品,确认状态:" + finalPurchase.isAcknowledged());
                        // When it is acknowledged the purchase is only consumed, with no server
                        // verification; otherwise it is verified first.
                        if (finalPurchase.isAcknowledged()) {
                            consumeSkuThenLaunchPurchaseFlow(finalPurchase.getPurchaseToken());
                        } else {
                            // The order id is looked up in the purchase itself, then in local
                            // storage by the original JSON, and last taken from gpPay; the last case
                            // uses the close variant, so the flow ends after consuming and no new
                            // billing flow is launched.
                            String orderIdInPurchase = pur.getGoatOrderId();
                            if (!TextUtils.isEmpty(orderIdInPurchase)) {
                                Log.d(TAG, "QueryExitPurchases -  查询到待消费商品订单ID号:" + orderIdInPurchase);
                                acknowledgeAndConsumeThenLaunchPurchaseFlow(orderIdInPurchase, finalPurchase);
                            } else {
                                Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品订单号");
                                String orderIdInPurchaseLocal = BillingClientUtils.queryGoatOrderIdFromLocalPurchase(this, finalPurchase.getOriginalJson());
                                if (TextUtils.isEmpty(orderIdInPurchaseLocal)) {
                                    String newOrderId = gpPay.getOrderId();
                                    Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品本地订单号，使用最新订单号:" + newOrderId);
                                    acknowledgeAndConsumeThenClosePurchaseFlow(newOrderId, finalPurchase);
                                } else {
                                    Log.d(TAG, "QueryExitPurchases - 查询到待消费商品本地订单号:" + orderIdInPurchaseLocal);
                                    acknowledgeAndConsumeThenLaunchPurchaseFlow(orderIdInPurchaseLocal, finalPurchase);
                                }

                            }
                        }

                    } else {
                        doPurchaseFailureCallback("Your last purchase state is not purchased");
                    }
                }
            } else {
                Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品:0");
                launchBillingFlowWithQuerySkuDetail();
            }

        });
    }

    /**
     * Result of querySkuDetails; code 0 launches the billing flow for gpPay's sku, anything else
     * fails with the result message.
     */
    private void registerQuerySkuDetailObserver() {
        client().querySkuEvent.observe(this, result -> {
            if (result.code == 0) {
                client().launchBillingFlow(this, gpPay.getSkuId(), gpPay.getUserId(), gpPay.getObfuscatedProfileId());
            } else {
                doPurchaseFailureCallback(result.message);
            }
        });
    }

    /**
     * Serializes gpPay to the cache under "pay"; write errors are caught and ignored.
     */
    private void saveOrder() {
        if (gpPay != null) {
            try {
                String data = BillingClientUtils.getGson().toJson(gpPay);
                Cache.getInstance().getFileCache(getApplicationContext()).writeString("pay", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the cache only when gpPay is null; an empty or missing entry leaves gpPay null.
     */
    private void updateOrder() {
        if (gpPay == null) {
            try {
                String dataStr = Cache.getInstance().getFileCache(getApplicationContext()).readString("pay", "");
                if (!TextUtils.isEmpty(dataStr)) {
                    gpPay = BillingClientUtils.getGson().fromJson(dataStr, GPPay.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the retry counter, then reads the order from the "pay" extra; a missing order
        // fails before any observer or connection is set up.
        GoatBilling.getInstance().resetCurRetryTimes();
        gpPay = (GPPay) getIntent().getSerializableExtra("pay");
        if (gpPay == null) {
            doPurchaseFailureCallback("Order info is not set");
            return;
        }
        // All observers are registered before client().create so each event, starting with the
        // connection status, already has its handler.
        registerErrorObserver(this);
        registerQueryExitPurchasesObserver();
        registerPurchasesUpdateObserver();
        registerQuerySkuDetailObserver();


        registerConnectionObserver();


        getLifecycle().addObserver(client());

        client().create(this);
        Log.d(TAG, "开始链接Google服务");
    }

    @Override
    protected void onDestroy() {
        // Besides closing the client, the cached order is blanked, which updateOrder treats as
        // absent, so a later flow cannot restore this order.
        client().destroy();
        Log.d(TAG, "断开Google服务链接");
        gpPay = null;
        try {
            Cache.getInstance().getFileCache(getApplicationContext()).writeString("pay", "");
            ViewManager.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The back key is ignored, so only the success or failure callbacks can finish this activity.
     */
    @Override
    public void onBackPressed() {
        //禁用back键
    }
}
