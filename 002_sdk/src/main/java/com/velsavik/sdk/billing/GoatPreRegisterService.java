/*
 * Runs the same connect-then-query cycle as a service, but settles only a pre-registration item
 * and reports the outcome through the client's getPurchaseCallback. It needs an orderId from the
 * start intent, and onStartCommand skips create when that id is empty. An empty result list or a
 * missing orderId sends a failure with code -1 to the purchase callback. Otherwise, the first
 * purchased entry whose productId ends in ".pre", that carries no order id in its JSON and has e()
 * true is verified under orderId, then consumed.
 */
package com.velsavik.sdk.billing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.q;
import androidx.lifecycle.v;

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.h;
import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.billing.bean.Pur;
import com.velsavik.sdk.billing.clients.ReissuedClient;
import com.velsavik.sdk.billing.utils.BillingClientUtils;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.google.gson.c.a_2;
import com.google.gson.w;

import java.util.List;

public class GoatPreRegisterService extends q {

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
            client().connectionStatus.observe(this, new v<Boolean>() {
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
            client().existPurchaseEvent.observe(this, new v<List<h>>() {
                @Override
                public void onChanged(List<h> purList) {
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

                    for (final h pur : purList) {
                        if (pur == null) {
                            Log.d(TAG, "未查询到待消费商品:null");
                        } else {
                            String originalJson = pur.a();
                            Pur pur_ = BillingClientUtils.getGson().a(originalJson, Pur.class);
                            String productId = pur_.productId;
                            // Entries whose productId lacks the ".pre" suffix are skipped before
                            // any state check.
                            if (!productId.endsWith(".pre"))
                                continue;

                            // purchase state: 0 unspecified, 2 pending, 1 purchased
                            if (pur.b() == 0) {
                                Log.d(TAG, "Your last purchase state is unspecified,please concat the Google Play");
                                continue;
                            } else if (pur.b() == 2) {
                                Log.d(TAG, "Your last purchase state is pending,please try it again later.");
                                continue;
                            } else if (pur.b() != 1) {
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
                                if (pur.e())
                                    confirm = "true";
                                Log.d(TAG, "已查询到待消费商品[" + productId + "],确认状态:" + confirm);
                                // With e() false nothing happens. With e() true the entry is
                                // verified under the service's orderId and the loop breaks, so at
                                // most one entry is sent per result.
                                if (pur.e()) {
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
     * Same consume path as in GoatPayService: the token goes into f_2 params, and
     * onConsumeFinished only logs the result.
     */
    private void consumeSku(final String purchaseToken) {
        try {
            f_2.a_2 consumeParams = f_2.b();
            consumeParams.a(purchaseToken);
            client().consumeAsync(consumeParams.a(), this::onConsumeFinished);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConsumeFinished(e_2 result, String purchaseToken) {
        Log.d(TAG, "确认商品的消费状态:" + result.b());
    }


    /**
     * Builds the three-argument request from orderId, d() and a(), with no store label. The
     * purchase callback gets a new empty w object on success, before the item is consumed with
     * c().
     */
    private void acknowledgeAndConsume(Context context, final h pur) {
        try {
            Log.d(TAG, "发起校验订单请求");
            VerifyReceiptDataWithOrderId request = new VerifyReceiptDataWithOrderId(orderId, pur.d(), pur.a());
            GoatIDispatcherCallback<OrderInfo> callback = new GoatIDispatcherCallback<OrderInfo>() {
                @Override
                public void onSuccess(String resMsg, OrderInfo data) {
                    GoatIDispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(), "Successfully", new w());
                    consumeSku(pur.c());

                }

                @Override
                public void onFailure(int code, String resMsg) {
                    // 1014 / 1011: order was already confirmed earlier
                    if (code == 1014 || code == 1011) {
                        Log.d(TAG, "订单已被确认，此次是重新发起的校验请求");
                        consumeSku(pur.c());
                    } else {
                        Log.d(TAG, resMsg);
                        GoatIDispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), code, resMsg);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, e.getMessage());
                    GoatIDispatcherManager.getInstance().onError(client().getPurchaseCallback(), e);
                }
            };
            GoatHttpApi.verifyReceiptDataWithOrderId(context, request, callback,
                    new a_2<Resp<OrderInfo>>() {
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
        getLifecycle().a(client());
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
