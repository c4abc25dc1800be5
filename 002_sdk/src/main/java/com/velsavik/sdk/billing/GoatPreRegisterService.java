/*
 * Runs the same connect-then-query cycle as a service, but settles only a pre-registration item
 * and reports the outcome through the client's getPurchaseCallback. It needs an orderId from the
 * start intent, and onStartCommand skips create when that id is empty. An empty result list or a
 * missing orderId sends a failure with code -1 to the purchase callback. Otherwise, the first
 * purchased entry whose productId ends in ".pre", that carries no order id in its JSON and is
 * acknowledged is verified under orderId, then consumed.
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
import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.billing.bean.Pur;
import com.velsavik.sdk.billing.clients.ReissuedClient;
import com.velsavik.sdk.billing.utils.BillingClientUtils;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import java.util.List;

public class GoatPreRegisterService extends LifecycleService {

    private final String TAG = "GoatPreService";

    private final int maxConnectionTimes = 3;
    /**
     * Never reset: the first two false connection results retry create, and the third stops
     * further attempts for this instance.
     */
    private int curConnectionTime = 0;
    /**
     * Set only from the "orderId" extra; a start without that extra keeps the previous value for
     * this service instance.
     */
    private String orderId;


    private ReissuedClient client() {
        return ReissuedClient.getInstance(getApplication());
    }

    private void registerConnectionObserver() {
        try {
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
                    if (purList == null || purList.size() == 0) {
                        Log.d(TAG, "未查询到待消费商品:0");
                        // Unlike GoatPayService, an empty result is reported to the purchase
                        // callback with code -1.
                        GoatIDispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), -1, "未查询到待消费商品");
                        return;
                    }

                    // This check comes after the list check, so an empty list is reported first
                    // even when orderId is missing.
                    if (TextUtils.isEmpty(orderId)) {
                        Log.d(TAG, "订单信息为空");
                        GoatIDispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), -1, "订单信息为空");
                        return;
                    }

                    for (final Purchase pur : purList) {
                        if (pur == null) {
                            Log.d(TAG, "未查询到待消费商品:null");
                        } else {
                            String originalJson = pur.getOriginalJson();
                            Pur pur_ = BillingClientUtils.getGson().fromJson(originalJson, Pur.class);
                            String productId = pur_.productId;
                            // Entries whose productId lacks the ".pre" suffix are skipped before
                            // any state check.
                            if (!productId.endsWith(".pre"))
                                continue;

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

                            // An entry carrying its own order id is only logged and never verified
                            // here; only entries without one can go further.
                            String goatOrderId = pur_.getGoatOrderId();
                            if (!TextUtils.isEmpty(goatOrderId)) {
                                Log.d(TAG, "查询到待消费商品订单ID号[" + goatOrderId + "]");
                            } else {
                                String confirm = "false";
                                if (pur.isAcknowledged())
                                    confirm = "true";
                                Log.d(TAG, "已查询到待消费商品[" + productId + "],确认状态:" + confirm);
                                // Unacknowledged, nothing happens. Acknowledged, the entry is
                                // verified under the service's orderId and the loop breaks, so at
                                // most one entry is sent per result.
                                if (pur.isAcknowledged()) {
                                    Log.d(TAG, "未查询到待消费商品透传的订单号");
                                    acknowledgeAndConsume(GoatPreRegisterService.this, pur);
                                    break;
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
     * Same consume path as in GoatPayService: the token goes into ConsumeParams, and
     * onConsumeFinished only logs the result.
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

    public void onConsumeFinished(BillingResult result, String purchaseToken) {
        Log.d(TAG, "确认商品的消费状态:" + result.getResponseCode());
    }


    /**
     * Builds the three-argument request from orderId, the signature and the original JSON, with no store label. The
     * purchase callback gets a new empty JsonObject on success, before the item is consumed with
     * its purchase token.
     */
    private void acknowledgeAndConsume(Context context, final Purchase pur) {
        try {
            Log.d(TAG, "发起校验订单请求");
            VerifyReceiptDataWithOrderId request = new VerifyReceiptDataWithOrderId(orderId, pur.getSignature(), pur.getOriginalJson());
            GoatIDispatcherCallback<OrderInfo> callback = new GoatIDispatcherCallback<OrderInfo>() {
                @Override
                public void onSuccess(String resMsg, OrderInfo data) {
                    GoatIDispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(), "Successfully", new JsonObject());
                    consumeSku(pur.getPurchaseToken());

                }

                @Override
                public void onFailure(int code, String resMsg) {
                    // 1014 / 1011: order was already confirmed earlier
                    if (code == 1014 || code == 1011) {
                        Log.d(TAG, "订单已被确认，此次是重新发起的校验请求");
                        consumeSku(pur.getPurchaseToken());
                    } else {
                        Log.d(TAG, resMsg);
                        GoatIDispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), code, resMsg);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    GoatIDispatcherManager.getInstance().onError(client().getPurchaseCallback(), e);
                }
            };
            GoatHttpApi.verifyReceiptDataWithOrderId(context, request, callback,
                    new TypeToken<Resp<OrderInfo>>() {
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        registerConnectionObserver();
        registerQueryExitPurchasesObserver();
        getLifecycle().addObserver(client());
        Log.d(TAG, "Service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service onStartCommand");

        if (intent != null) {
            // A null extra keeps the old orderId; an empty string replaces it and then stops
            // create below.
            if (intent.getStringExtra("orderId") != null) {
                orderId = intent.getStringExtra("orderId");
            }
        }

        // Without an orderId the client is not created, so no connection, query or verification
        // follows from this start.
        if (!TextUtils.isEmpty(orderId)) {
            try {
                client().create();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
