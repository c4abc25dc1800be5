/*
 * Runs as a service that connects the shared ReissuedClient, receives the purchases it reports and
 * settles each one. onCreate registers observers on two of the client's observable fields and adds
 * the client to this service's lifecycle, and onStartCommand starts the connection. A true
 * connection status leads to queryPurchases, and its result arrives through existPurchaseEvent.
 * Only entries whose purchase state is 1 are handled: those acknowledged are consumed at once, and the rest
 * are first verified with the game server under an order id. That id comes from the purchase JSON,
 * or else from local storage. Every step catches its own exceptions and only logs them.
 */
package com.velsavik.sdk.billing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.billing.bean.Pur;
import com.velsavik.sdk.billing.clients.ReissuedClient;
import com.velsavik.sdk.billing.storage.PurchaseStorage;
import com.velsavik.sdk.billing.utils.BillingClientUtils;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps no purchase state of its own; the client reached through client() holds the connection and
 * query results.
 */
public class GoatPayService extends LifecycleService {

    private final String TAG = "GoatPayService";

    private final int maxConnectionTimes = 3;
    /**
     * Counts false connection results for the whole service lifetime, and nothing shown resets it.
     * The first failure (1 < 3) and the second (2 < 3) call create again; the third (3 < 3 is
     * false) stops, so a later success does not restore the retry budget.
     */
    private int curConnectionTime = 0;

    /**
     * Fetches the client through getInstance with the application on each use rather than holding
     * it in a field.
     */
    private ReissuedClient client() {
        return ReissuedClient.getInstance(getApplication());
    }

    private void registerConnectionObserver() {
        try {
            // A true value leads to queryPurchases, whose result comes to the existPurchaseEvent
            // observer registered next; a false value counts as a failed connection and uses the
            // retry budget.
            client().connectionStatus.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isConnect) {
                    Log.d(TAG, "Google服务链接状态: " + isConnect);
                    if (isConnect) {
                        client().queryPurchases();
                    } else {
                        curConnectionTime++;
                        if (curConnectionTime < maxConnectionTimes) {
                            client().create();
                        } else {
                            Log.d(TAG, "Google服务链接状态:无法链接，行为终止");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerQueryExitPurchasesObserver() {
        try {
            client().existPurchaseEvent.observe(this, new Observer<List<Purchase>>() {
                @Override
                public void onChanged(List<Purchase> purList) {
                    //商品未查询到
                    if (purList == null || purList.size() == 0) {
                        Log.d(TAG, "未查询到待消费商品:0");
                        return;
                    }
                    for (final Purchase pur : purList) {
                        if (pur == null) {
                            Log.d(TAG, "未查询到待消费商品:null");
                        } else {
                            String originalJson = pur.getOriginalJson();
                            // The raw JSON from getOriginalJson() is parsed into Pur only to read productId and
                            // the order id carried inside it.
                            Pur pur_ = BillingClientUtils.getGson().fromJson(originalJson, Pur.class);
                            String productId = pur_.productId;

                            // purchase state: 0 unspecified, 2 pending, 1 purchased
                            if (pur.getPurchaseState() == 0) {
                                Log.d(TAG, "Your last purchase state is unspecified,please concat the Google Play");
                                continue;
                            } else if (pur.getPurchaseState() == 2) {
                                Log.d(TAG, "Your last purchase state is pending,please try it again later.");
                                continue;
                            } else if (pur.getPurchaseState() != 1) {
                                Log.d(TAG, "Your last purchase state is not purchased");
                                continue;
                            }

                            String confirm = "false";
                            if (pur.isAcknowledged())
                                confirm = "true";
                            Log.d(TAG, "已查询到待消费商品[" + productId + "],确认状态:" + confirm);

                            // When it is acknowledged the entry is consumed without contacting the
                            // server; otherwise it has to be verified first, which needs an order
                            // id.
                            if (pur.isAcknowledged()) {
                                consumeSku(pur.getPurchaseToken());
                            } else {
                                // The order id carried in the purchase JSON wins; the local lookup
                                // by the same JSON is only a fallback, and with neither the entry
                                // is left as it is.
                                String goatOrderId = pur_.getGoatOrderId();
                                if (!TextUtils.isEmpty(goatOrderId)) {
                                    Log.d(TAG, "查询到待消费商品订单ID号:" + goatOrderId);
                                    acknowledgeAndConsume(goatOrderId, pur);
                                } else {
                                    Log.d(TAG, "未查询到待消费商品透传的订单号，开始查询本地");
                                    String localOrderId = BillingClientUtils.queryGoatOrderIdFromLocalPurchase(GoatPayService.this, pur.getOriginalJson());
                                    if (TextUtils.isEmpty(localOrderId)) {
                                        Log.d(TAG, "未查询到待消费商品本地订单号无法确认");
                                    } else {
                                        Log.d(TAG, "查询到待消费商品本地订单号:" + localOrderId);
                                        acknowledgeAndConsume(localOrderId, pur);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认订单并消费
     *
     * @param goatOrderId order id
     * @param purchase    pur
     */
    private void acknowledgeAndConsume(final String goatOrderId, final Purchase purchase) {
        try {
            GoatIDispatcherCallback<OrderInfo> goatCallback = new GoatIDispatcherCallback<OrderInfo>() {
                @Override
                public void onSuccess(String resMsg, OrderInfo data) {
                    //商品已确认，上报数据到第三方
                    try {
                        GoatPay goatPay = new GoatPay();
                        goatPay.setAmount(data.amount);
                        goatPay.setCurrency(data.currency);
                        SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), goatPay);
                        Log.d(TAG, "商品已确认，上报第三方");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //本地存储删除
                    try {
                        PurchaseStorage.getInstance(GoatPayService.this)
                                .delete(purchase.getOriginalJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //发起消耗性商品的消费请求
                    consumeSku(purchase.getPurchaseToken());
                }

                @Override
                public void onFailure(int code, String resMsg) {
                    // 1014 / 1011: order was already confirmed earlier
                    if (code == 1014 || code == 1011) {
                        Log.d(TAG, "订单已被确认，此次是重新发起的校验请求");
                        consumeSku(purchase.getPurchaseToken());
                    } else {
                        Log.d(TAG, resMsg);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                }
            };
            Log.d(TAG, "发起校验订单请求");
            // This service is passed as the context, and the callback above receives results
            // through the wrapper in verifyPaymentWithoutOrderId.
            verifyPaymentWithoutOrderId(this, goatOrderId, purchase.getSignature(), purchase.getOriginalJson(), goatCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 消耗性商品消费
     *
     * @param purchaseToken p token
     */
    private void consumeSku(final String purchaseToken) {
        try {
            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
            consumeParams.setPurchaseToken(purchaseToken);
            client().consumeAsync(consumeParams.build(), this::onConsumeFinished);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the response code; the token is unused and nothing is retried or stored.
     */
    public void onConsumeFinished(BillingResult result, String purchaseToken) {
        Log.d(TAG, "确认商品的消费状态:" + result.getResponseCode());
    }

    /**
     * 校验订单
     *
     * @param context      context
     * @param orderId      o id
     * @param sign         sign
     * @param originJson   j
     * @param goatCallback c
     */
    public void verifyPaymentWithoutOrderId(Context context, String orderId, String sign, String originJson, final GoatIDispatcherCallback<OrderInfo> goatCallback) {
        VerifyReceiptDataWithOrderId request = new VerifyReceiptDataWithOrderId(orderId, sign, originJson, "GooglePlay");
        GoatIDispatcherCallback<OrderInfo> callback = new GoatIDispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String resMsg, OrderInfo data) {
                // Success and failure are routed through GoatIDispatcherManager rather than called
                // on goatCallback directly.
                GoatIDispatcherManager.getInstance().onSuccess(goatCallback, resMsg, data);
            }

            @Override
            public void onFailure(int code, String resMsg) {
                GoatIDispatcherManager.getInstance().onFailure(goatCallback, code, resMsg);
            }

            // Errors stop here with a log and are not passed on to goatCallback.
            @Override
            public void onError(Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        };
        // The empty anonymous subclass keeps Resp<OrderInfo> as its type argument for the call.
        GoatHttpApi.verifyReceiptDataWithOrderId(
                context,
                request,
                callback,
                new TypeToken<Resp<OrderInfo>>() {
                }
        );
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Both observers are registered in onCreate, which runs before onStartCommand calls
        // create, so the first connection result already has a listener.
        registerConnectionObserver();
        registerQueryExitPurchasesObserver();
        getLifecycle().addObserver(client());
        Log.d(TAG, "Service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service onStartCommand");
        try {
            // Every start command calls create again; a failure is printed and the start still
            // completes.
            client().create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service onDestroy");
        try {
            // An exception from destroy is printed so that super.onDestroy still runs.
            client().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
