/*
 * Runs Google Play in-app purchases for the SDK through one lazily created singleton that owns a
 * GoogleBillingHelper. init must be called first: it builds the helper and starts setup, and on
 * success it sets setupFinished and queries inventory so that owned purchases are stored locally
 * and consumed. startPurchase asks the game server for an order id through GoatApi.pay, then
 * launches the billing flow with request code 10001. The result of that flow must be passed back
 * through handleActivityResult. Finished purchases are saved to LocalPurchaseStore, consumed and
 * sent to the server, and they leave the store only on an accepting server reply, so
 * verifyLocalPurchases can resend any that remain.
 */
package com.velsavik.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.callback2.EmptyCallback;
import com.velsavik.sdk.callback2.NoopCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.AdjustManager;
import com.velsavik.sdk.internal.AnalyticsManager;
import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.internal.GameConfig;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.pay.util.BillingResult;
import com.velsavik.sdk.pay.util.GoogleBillingHelper;
import com.velsavik.sdk.pay.util.GooglePurchase;
import com.velsavik.sdk.pay.util.Inventory2;
import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.ToastUtils;
import com.velsavik.sdk.view.DialogManager;

import java.util.List;

import org.json.JSONObject;

public class GooglePayManager {

    /**
     * Created by init and set to null by disposeHelper. queryInventory and consumePurchase call it
     * directly, so init must have run before them.
     */
    private GoogleBillingHelper iabHelper;

    /**
     * Becomes true only in a successful setup callback, either from init or from the retry in
     * startPurchase, and startPurchase checks it before any server call.
     */
    private boolean setupFinished;

    private static volatile GooglePayManager instance;

    /**
     * The volatile field together with the second check inside the lock ensures that threads
     * racing on the first call all receive the same instance.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            synchronized (GooglePayManager.class) {
                if (instance == null) {
                    instance = new GooglePayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化谷歌支付，初始化成功后查询库存
     */
    public void init(Context context) {
        iabHelper = new GoogleBillingHelper(context, "");
        if (GameConfig.getInstance().isDebug()) {
            iabHelper.enableDebugLogging(true, "AcmeStudio");
        } else {
            iabHelper.enableDebugLogging(false, "CaseyIabHelper");
        }

        GoatLog.info("Google Pay IabHelper Starting Setup.");
        // startSetup reports asynchronously. An exception thrown while starting it is only logged
        // and leaves setupFinished false, so the next startPurchase retries setup.
        try {
            iabHelper.startSetup(new GoogleBillingHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    GoatLog.info("Google Pay IabHelper Setup finished.");

                    if (!result.isSuccess()) {
                        GoatLog.error("Google Pay IabHelper Setup Fail.");
                        return;
                    }

                    // Covers the case where disposeHelper ran between startSetup and this
                    // callback; setupFinished then stays false.
                    if (iabHelper == null) {
                        GoatLog.error("Google Pay IabHelper Setup Fail.");
                        return;
                    }
                    setupFinished = true;
                    GoatLog.infoWithTag("Casey", "Google Pay IabHelper Setup Success.");

                    // Querying right after setup picks up purchases still owned from earlier
                    // sessions, such as one whose consume call was skipped, and stores and
                    // consumes each of them.
                    queryInventory();
                }
            });
        } catch (Exception e) {
            GoatLog.errorWithThrowable(e.getMessage(), e);
        }

    }

    private boolean isSetupFinished() {
        return setupFinished;
    }

    private GooglePayManager() {

    }

    private void queryInventory() {
        GoatLog.info("Query inventory start");
        try {
            // If another async helper operation is running, the thrown exception is caught and
            // logged, so this query is dropped rather than queued.
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (Exception e) {
            GoatLog.info("Error queryInventoryAsync. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * Each owned purchase is saved locally and then consumed. No server verification happens here;
     * verifyLocalPurchases later finds these purchases in the store and sends them.
     */
    private GoogleBillingHelper.OnInventoryQueryListener inventoryListener = new GoogleBillingHelper.OnInventoryQueryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory2 inventory) {
            GoatLog.debug("Query inventory finished.");
            if (result == null || result.isFailure()) {
                GoatLog.error("Failed to query inventory: " + result);
            } else {
                List<GooglePurchase> list = inventory.getAllPurchases();
                GoatLog.info(" List<Purchase>:" + list.toString() + " list:" + list.size());
                if (list.size() > 0) {
                    for (GooglePurchase purchase : list) {
                        GoatLog.infoWithTag("getOriginalJson：",purchase.getOriginalJson());
                        LocalPurchaseStore.savePurchase(GoatSdkManager.getInstance().getContext(), purchase);
                        consumePurchase(purchase);
                    }
                }
            }
        }
    };

    /**
     * local google order verify
     */
    public void verifyLocalPurchases() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread; the check itself runs 2000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                List<GooglePurchase> listLocal = LocalPurchaseStore.getPurchases(GoatSdkManager.getInstance().getContext());
                if (listLocal != null) {
                    GoatLog.info(" List<Purchase>:" + listLocal.toString() + " listLocal:" + listLocal.size());
                }

                if (listLocal != null && listLocal.size() > 0) {
                    for (final GooglePurchase purchase : listLocal) {
                        GoatLog.info("Local Purchase OriginalJson: " + purchase.getOriginalJson() + "\nSignature: " + purchase.getSignature());
                        // Only purchases with a non-empty developer payload are resent here; those
                        // without one are the ones verifyPreRegPurchase sends.
                        if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                            GoatApi.shareContent(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson(), new NoopCallback() {
                                @Override
                                public void onResponse(int request, JSONObject result) {
                                    int code = result.optInt("errCode", -1);

                                    // Codes 0 and 1011 both remove the purchase from the store.
                                    // Any other code, or onError, keeps it so a later call sends
                                    // it again, and neither path reports to the game.
                                    if (code == 0) {
                                        LocalPurchaseStore.removePurchase(GoatSdkManager.getInstance().getContext(), purchase);
                                    } else if (code == 1011) {
                                        LocalPurchaseStore.removePurchase(GoatSdkManager.getInstance().getContext(), purchase);
                                    }
                                }

                                @Override
                                public void onError(int request, String errrMessage) {

                                }
                            });
                        }

                    }
                }

            }
        }, 2000L);

    }

    /**
     * 预注册验证
     */
    public void verifyPreRegPurchase(final Activity activity, final GoatPayEntity entity) {
        if (activity == null) {
            GoatLog.error("preRegVerifyPurchase is failure.the activity is null.");
            return;
        }

        // Works on the opposite subset from verifyLocalPurchases: each stored purchase with an
        // empty developer payload is sent through payWithAccount together with the given entity.
        List<GooglePurchase> listLocal = LocalPurchaseStore.getPurchases(activity);
        if (listLocal != null) {
            GoatLog.info(" List<Purchase>:" + listLocal.toString() + " preReg listLocal:" + listLocal.size());
        }

        if (listLocal != null && listLocal.size() > 0) {
            for (final GooglePurchase purchase : listLocal) {
                GoatLog.info("Local OriginalJson: " + purchase.getOriginalJson() + "\nSignature: " + purchase.getSignature());
                if (TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                    GoatApi.payWithAccount(purchase.getSignature(), purchase.getOriginalJson(), entity, new NoopCallback() {

                        @Override
                        public void onResponse(int request, JSONObject result) {
                            int code = result.optInt("errCode", -1);
                            String msg = result.optString("message", "");

                            // 1011 removes the purchase like 0 does, but only code 0 also reports
                            // success, so a 1011 reply still reaches onFailure with code 1011.
                            if (code == 1011) {
                                LocalPurchaseStore.removePurchase(activity, purchase);
                            }

                            if (code == 0) {
                                LocalPurchaseStore.removePurchase(activity, purchase);
                                CallbackManager2.getInstance().onSuccess("Google pre-registered rewards successfully");
                            } else {
                                CallbackManager2.getInstance().onFailure(2, code, msg);
                            }
                        }

                        @Override
                        public void onError(int request, String errrMessage) {
                            CallbackManager2.getInstance().onFailure(2, -1, errrMessage);
                        }
                    });
                } else {

                    // Reported once for each stored purchase that does have a payload. For
                    // example, a store holding two paid purchases and one payload-less purchase
                    // gives two of these failures plus one server call.
                    CallbackManager2.getInstance().onFailure(2, -2, "No google pre-registration rewards found");
                   }
            }
        } else {
            // Also reached when the store returns null or an empty list.
            CallbackManager2.getInstance().onFailure(2, -2, "No google pre-registration rewards found");
        }
    }


    /**
     * Entity of the most recent startPurchase. purchaseListener reads its amount and currency for
     * tracking, so a later call replaces the values that a flow still in progress will report.
     */
    private GoatPayEntity pendingEntity;

    public void startPurchase(final Activity activity, final GoatPayEntity entity) {
        pendingEntity = entity;
        GoatLog.errorWithTag("Casey", "googlePay sku: " + entity.getSkuId());
        // When setup has not finished, setup is restarted and the payment fails at once with -1;
        // the game has to call again once that setup succeeds. This retry does not query
        // inventory.
        if (!isSetupFinished()) {
            iabHelper.startSetup(new GoogleBillingHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    GoatLog.debug("Setup finished.");

                    if (!result.isSuccess()) {
                        GoatLog.debug("Setup fail.");
                        return;
                    }

                    if (iabHelper == null) {
                        GoatLog.debug("Setup fail.");
                        return;
                    }
                    setupFinished = true;
                    GoatLog.debug("Setup success.");
                }
            });
            CallbackManager2.getInstance().onPayFailure(-1, "google play billing gtInit fail.");
        } else {
            if (GameConfig.getInstance().isDebug()) {
                ToastUtils.showToast("Currently for test environments.");
            }

            // The loading dialog stays up until GoatApi.pay answers, and both callbacks hide it.
            DialogManager.showLoading();
            GoatApi.pay(entity, new EmptyCallback() {
                @Override
                public void onResponse(int request, JSONObject result) {
                    super.onResponse(request, result);
                    DialogManager.hideLoading();

                    //errCode 为0表示 请求订单成功orderID,
                    int code = result.optInt("errCode", -1);
                    String msg = result.optString("message", "");
                    GoatLog.error("payRequest code: " + code + " //msg: " + msg);
                    JSONObject data = result.optJSONObject("data");
                    // Billing starts only when errCode is 0 and data.orderId is non-empty. For
                    // example, {errCode:0, data:{orderId:"A1"}} launches the flow with "A1" as the
                    // last argument. errCode 0 with no data object reaches no callback, and a
                    // non-zero code is passed to onPayFailure with the server message.
                    if (code == 0) {
                        if (data != null) {
                            final String orderId = data.optString("orderId", "");
                            if (!TextUtils.isEmpty(orderId)) {
                                try {
                                    String skuId = entity.getSkuId();

                                    if (TextUtils.isEmpty(skuId)) {
                                        CallbackManager2.getInstance().onPayFailure(code, "skuId is null");
                                    } else {
                                        if (iabHelper != null) {
                                            AnalyticsManager.getInstance().trackCheckout(activity, entity.getAmount() + "", entity.getCurrency());
                                            //activity is null
                                            if (activity == null) {
                                                GoatLog.error("the activity is null, warn ...");
                                                iabHelper.launchPurchaseFlow(GoatSdkManager.getInstance().getActivity(), skuId, 10001, purchaseListener, orderId);
                                            } else {
                                                iabHelper.launchPurchaseFlow(activity, skuId, 10001, purchaseListener, orderId);
                                            }
                                        } else {
                                            CallbackManager2.getInstance().onPayFailure(code, "Error launching purchase flow. IabHelper is null.");
                                            ToastUtils.showToast("Error launching purchase flow. IabHelper is null.");
                                            init(activity);
                                        }
                                    }
                                } catch (Exception e) {
                                    String errorMsg = e.getMessage() == null ? "" : e.getMessage();
                                    CallbackManager2.getInstance().onPayFailure(code, errorMsg);
                                    disposeHelper();
                                    GoatLog.warn("Error launching purchase flow. Another async operation in progress." + e.getMessage(), e);
                                }
                            } else {
                                CallbackManager2.getInstance().onPayFailure(code, "orderId is null");
                            }
                        }
                    } else {
                        CallbackManager2.getInstance().onPayFailure(code, msg);
                    }
                }

                @Override
                public void onError(int request, String errrMessage) {
                    super.onError(request, errrMessage);
                    GoatLog.info("request order error msg: " + errrMessage);
                    DialogManager.hideLoading();

                    CallbackManager2.getInstance().onPayFailure(-1, errrMessage);
                }
            });
        }

    }

    /**
     * Invoked by the helper after handleActivityResult passes it the billing screen's result; on
     * success it runs storage, consumption, tracking and server verification in that order.
     */
    private GoogleBillingHelper.OnPurchaseFinishedListener purchaseListener = new GoogleBillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, GooglePurchase purchase) {
            GoatLog.debug("Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                GoatLog.debug("Error purchasing: " + result);

                // Response 7 starts a fresh inventory query and a delayed local verification, so a
                // purchase that is still owned or stored gets consumed and resent. The failure is
                // reported below all the same.
                if (result.getResponse() == 7) {
                    //响应码为7时重新查询库存并验证本地订单
                    queryInventory();
                    verifyLocalPurchases();
                }
                GoatLog.error("getResponse: " + result.getResponse());
                // These branches only pick a log message; every failure ends in the same
                // onPayFailure(-1, ...) call with the result's message.
                if (result.getResponse() == 1
                        || result.getResponse() == -1005) {
                    GoatLog.error("User cancelled");
                } else if (result.getResponse() == -1006
                        || result.getResponse() == -1002) {
                    GoatLog.error("Unknown purchase response | Bad response received");
                } else
                    GoatLog.error("Unknown");

                CallbackManager2.getInstance().onPayFailure(-1, "Purchase Failure: " + result.getMessage());
                return;
            }

            GoatLog.debug("Purchase successful." + purchase.getDeveloperPayload());
            GoatLog.debug("getSignature: " + purchase.getSignature());
            GoatLog.debug("getOriginalJson: " + purchase.getOriginalJson());

            //本地保存未验证的订单
            boolean isSave = LocalPurchaseStore.savePurchase(GoatSdkManager.getInstance().getContext(), purchase);
            if (isSave) {
                //消耗
                consumePurchase(purchase);
            }

            // First-purchase tracking runs only while isFirstPay() returns false, and markFirstPay
            // is called after every successful purchase whatever that check returned.
            if (!UserSessionStore.getInstance().isFirstPay()) {
                //用户第一次支付
                AdjustManager.getInstance().trackFirstPurchase(GoatSdkManager.getInstance().getContext(), Double.valueOf(pendingEntity.getAmount()), pendingEntity.getCurrency());
            }

            AnalyticsManager.getInstance().trackPurchase(GoatSdkManager.getInstance().getContext(), Double.valueOf(pendingEntity.getAmount()), pendingEntity.getCurrency());
            UserSessionStore.getInstance().markFirstPay();

            DialogManager.showLoading();
            GoatApi.shareContent(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson(), new NoopCallback() {
                @Override
                public void onResponse(int request, JSONObject result) {
                    DialogManager.hideLoading();
                    int errCode = result.optInt("errCode", -1);
                    String msg = result.optString("message", "");
                    // Only errCode 0 removes the stored purchase and reports success. Any other
                    // code, or onError, reports failure to the game and leaves the purchase for
                    // verifyLocalPurchases.
                    if (errCode == 0) {
                        LocalPurchaseStore.removePurchase(GoatSdkManager.getInstance().getContext(), purchase);
                        CallbackManager2.getInstance().onSuccess("success");
                    } else {
                        CallbackManager2.getInstance().onPayFailure(errCode, msg);
                    }
                }

                @Override
                public void onError(int request, String errrMessage) {
                    DialogManager.hideLoading();
                    CallbackManager2.getInstance().onPayFailure(-1, errrMessage);
                }
            });
        }

    };

    private void consumePurchase(GooglePurchase purchase) {
        try {
            // If another async operation is running, the exception is logged and the purchase
            // stays unconsumed until an inventory query after a later setup finds and consumes it.
            iabHelper.consumeAsync(purchase, consumeListener);
        } catch (GoogleBillingHelper.IabAsyncInProgressException e) {
            GoatLog.debug("Error consuming gas. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * Only logs the outcome. The local store and the server verification do not depend on whether
     * consumption succeeded.
     */
    private GoogleBillingHelper.OnConsumeFinishedListener consumeListener = new GoogleBillingHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(GooglePurchase purchase, BillingResult result) {
            GoatLog.debugWithTag("Casey", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                GoatLog.debug("Consumption successful. Provisioning.");
            } else {
                GoatLog.debug("Error while consuming: " + result);
            }
        }
    };

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10001, the code used by launchPurchaseFlow, is forwarded; other
        // results return false and are left to the caller.
        if (requestCode == 10001 && iabHelper != null) {
            return iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public void onDestroy() {
        disposeHelper();
    }

    private void disposeHelper() {
        if (iabHelper != null) {
            try {
                // If dispose throws, the assignment below is skipped, so the old helper reference
                // is kept and the exception is only printed. After a successful dispose,
                // startPurchase takes its re-init branch.
                iabHelper.dispose();
                iabHelper = null;
                GoatLog.info("GooglePayHelper onDestroy mHelper dispose");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
