/*
 * Runs the Google Play in-app purchase flow for the SDK as a lazily created singleton around an
 * IabHelper2. init sets the helper up and then queries the inventory, so any owned purchase is
 * stored in GooglePurchaseStore and consumed. startPurchase has the server create an order, then
 * launches the billing flow with the returned orderId. purchaseListener stores, consumes, tracks
 * and server-verifies the result, reporting through CallbackDispatcher. Stored purchases are
 * retried by verifyLocalPurchases and verifyPreRegPurchase, and the host must forward activity
 * results to handleActivityResult.
 */
package com.velsavik.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.AdjustTracker;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.EnvironmentConfig;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.GoatSdkCore;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.pay.util.IabHelper2;
import com.velsavik.sdk.pay.util.IabResult2;
import com.velsavik.sdk.pay.util.PurchaseInfo;
import com.velsavik.sdk.pay.util.PurchaseStore;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.EmptyResponseListener;
import com.velsavik.sdk.user.callback.NoopCallback;
import com.velsavik.sdk.util.DebugLogger;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.view.ViewNavigator;

import java.util.List;

import org.json.JSONObject;

public class PayManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile PayManager instance;
    /**
     * Google Play billing support library.
     */
    private IabHelper2 billingHelper;
    /**
     * check that it's been setup successfully.
     */
    private boolean setupDone;
    /**
     * the entity of the purchase in progress
     */
    private GoatPayEntity payEntity;


    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }

        return instance;
    }

    public void init(Context context) {
        // Each call replaces the helper, so the setup callback below works on the newest one.
        billingHelper = new IabHelper2(context, "");

        if (EnvironmentConfig.getInstance().isTestEnvironment()) {
            billingHelper.enableDebugLogging(true, "DemoStudio");
        } else {
            billingHelper.enableDebugLogging(false, "CaseyIabHelper");
        }

        Logger.info("Google Pay IabHelper Starting Setup.");
        try {
            billingHelper.startSetup(new IabHelper2.OnSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult2 result) {
                    Logger.info("Google Pay IabHelper Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Logger.error("Google Pay IabHelper Setup Fail.");
                        return;
                    }

                    // The helper can be disposed and nulled by disposeHelper before setup reports
                    // back; this check stops the inventory query from running on null.
                    if (null == billingHelper) {
                        Logger.error("Google Pay IabHelper Setup Fail.");
                        return;
                    }

                    setupDone = true;
                    Logger.info("Casey", "Google Pay IabHelper Setup Success.");

                    // Querying right after setup finds purchases the account still owns, so they
                    // are stored and consumed.
                    queryInventory();
                 }
            });
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }


    /**
     * setupDone is set true only by either setup callback, and no shown code sets it back to
     * false; startPurchase reads it to decide whether to retry setup.
     */
    private boolean isSetupDone() {
        return setupDone;
    }

    /**
     * query google pay inventory list
     */
    private void queryInventory() {
        Logger.info("Query inventory start");
        try {
            // As the log text states, this call can throw while another async operation is
            // running; the failure is only logged, and stored purchases stay as they are.
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (Exception e) {
            Logger.info("Error queryInventoryAsync. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * Purchases found here are always handed to consumePurchase, even when savePurchase returns
     * false for a token already on record.
     */
    private IabHelper2.OnQueryInventoryListener inventoryListener = new IabHelper2.OnQueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult2 result, PurchaseStore inventory) {
            Logger.debug("Query inventory finished.");

            if (result == null || result.isFailure()) {
                Logger.error("Failed to query inventory: " + result);
                return;
            }

            // Each purchase is saved before it is consumed, so the server verification can still
            // find it after consumption.
            List<PurchaseInfo> list = inventory.getPurchases();
            Logger.info(" List<Purchase>:" + list.toString() + " list:" + list.size());
            if(list.size() > 0) {
                for (PurchaseInfo p : list) {
                    Logger.info("getOriginalJson：", p.getOriginalJson());
                    GooglePurchaseStore.savePurchase(GoatSdk.getInstance().getAppContext(), p);
                    consumePurchase(p);
                }
            }
        }
    };

    public void verifyLocalPurchases() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one; the check runs 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<PurchaseInfo> listLocal = GooglePurchaseStore.loadPurchases(GoatSdk.getInstance().getAppContext());
                if (null != listLocal) {
                    Logger.info(" List<Purchase>:" + listLocal.toString() + " listLocal:" + listLocal.size());
                }
                if (listLocal != null && listLocal.size() > 0) {
                    for (final PurchaseInfo purchase : listLocal) {
                        Logger.info("Local Purchase OriginalJson: " + purchase.getOriginalJson() + "\nSignature: " + purchase.getSignature());

                        // Purchases without a developer payload are skipped here;
                        // verifyPreRegPurchase is the path that handles them.
                        if(TextUtils.isEmpty(purchase.getDeveloperPayload())){
                            continue;
                        }

                        // Each stored purchase is verified on its own. The entry is deleted only
                        // on errCode 0 or 1011, so any other code or a request error keeps it for
                        // a later attempt.
                        ApiFacade.verifyOrder(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson(), new NoopCallback() {
                            @Override
                            public void onResponse(int code, JSONObject data) {
                                int errCode = data.optInt("errCode", -1);
                                if (errCode == 1011) {
                                    GooglePurchaseStore.removePurchase(GoatSdk.getInstance().getAppContext(), purchase);
                                } else if (errCode == 0) {
                                    // verify success, remove it.
                                    GooglePurchaseStore.removePurchase(GoatSdk.getInstance().getAppContext(), purchase);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // do nothing
                            }
                        });
                    }
                }
            }
        }, 2000);
    }

    /**
     * Reports pre-registration rewards against the given entity. Example: one stored purchase with
     * a payload and one without gives a -2 failure for the first and a server verification for the
     * second.
     */
    public void verifyPreRegPurchase(final Activity activity, GoatPayEntity entity) {
        if (activity == null) {
            Logger.error("preRegVerifyPurchase is failure.the activity is null.");
            return;
        }
        List<PurchaseInfo> listLocal = GooglePurchaseStore.loadPurchases(activity);
        if (listLocal != null) Logger.info(" List<Purchase>:" + listLocal.toString() + " preReg listLocal:" + listLocal.size());

        // An empty or unreadable store reports the -2 "not found" failure once.
        if (listLocal != null && listLocal.size() > 0) {
            for (final PurchaseInfo purchase : listLocal) {
                Logger.info("Local OriginalJson: " + purchase.getOriginalJson() + "\nSignature: " + purchase.getSignature());

                if(TextUtils.isEmpty(purchase.getDeveloperPayload())){
                    ApiFacade.verifyPurchase(purchase.getSignature(), purchase.getOriginalJson(), entity, new NoopCallback() {
                        @Override
                        public void onResponse(int code, JSONObject data) {
                            int errCode = data.optInt("errCode", -1);
                            String msg = data.optString("message", "");
                            // 1011 removes the entry but still reports a failure, because only
                            // errCode 0 counts as success.
                            if (errCode == 1011) {
                                GooglePurchaseStore.removePurchase(activity, purchase);
                            }
                            if (errCode == 0) {
                                // verify success, remove it
                                GooglePurchaseStore.removePurchase(activity, purchase);
                                CallbackDispatcher.getInstance().onPaySuccess("Google pre-registered rewards successfully");
                            } else {
                                CallbackDispatcher.getInstance().onPayFailureWithCode(2, errCode, msg);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            CallbackDispatcher.getInstance().onPayFailureWithCode(2, -1, errorMsg);
                        }
                    });
                } else {
                    CallbackDispatcher.getInstance().onPayFailureWithCode(2, -2, "No google pre-registration rewards found");
                }
            }
        } else {
            CallbackDispatcher.getInstance().onPayFailureWithCode(2, -2, "No google pre-registration rewards found");
        }
    }

    /**
     * Setup must be done first; otherwise this call only restarts setup and fails at once, so the
     * caller has to start the purchase again.
     */
    public void startPurchase(final Activity activity, final GoatPayEntity entity) {
        // The entity is kept because purchaseListener reads its amount and currency for tracking
        // after the billing flow returns.
        payEntity = entity;
        Logger.error("Casey", "googlePay sku: " + entity.getSkuId());
        if (!isSetupDone()) {
            billingHelper.startSetup(new IabHelper2.OnSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult2 result) {
                    Logger.debug("Setup finished.");

                    if (!result.isSuccess()) {
                        Logger.debug("Setup fail.");
                        return;
                    }

                    if (null == billingHelper) {
                        Logger.debug("Setup fail.");
                        return;
                    }

                    setupDone = true;
                    Logger.debug("Setup success.");
                }
            });
            CallbackDispatcher.getInstance().onPayFailure(-1, "google play billing gtInit fail.");
            return;
        }
        if (EnvironmentConfig.getInstance().isTestEnvironment()) DebugLogger.log("Currently for test environments.");

        ViewNavigator.showLoading();
        // The order is created on the server first; its orderId is passed to launchPurchaseFlow as
        // the last argument, and purchases later verify through their developer payload.
        ApiFacade.createOrder(entity, new EmptyResponseListener() {
            @Override
            public void onResponse(int code, JSONObject response) {
                super.onResponse(code, response);
                ViewNavigator.hideLoading();
                final int errCode = response.optInt("errCode", -1);
                final String msg = response.optString("message", "");
                Logger.error("payRequest code: " + errCode + " //msg: " + msg);
                JSONObject data = response.optJSONObject("data");
                if (errCode == 0) {
                    if (data == null) return;
                    // An empty orderId or skuId ends the attempt with a failure callback before
                    // any billing UI is shown.
                    String storeParams = data.optString("orderId", "");
                    if (TextUtils.isEmpty(storeParams)) {
                        CallbackDispatcher.getInstance().onPayFailure(errCode, "orderId is null");
                        return;
                    }

                    try {
                            String skuId = entity.getSkuId();
                            if (TextUtils.isEmpty(skuId)) {
                                CallbackDispatcher.getInstance().onPayFailure(errCode, "skuId is null");
                                return;
                            }
                            // A null helper reports a failure and calls init with the activity, so
                            // a later attempt can set up again.
                            if (billingHelper != null){
                                GoatSdkCore.getInstance().trackAddToCart(activity, "" + entity.getAmount(), entity.getCurrency());
                            }else {
                                CallbackDispatcher.getInstance().onPayFailure(errCode, "Error launching purchase flow. IabHelper is null.");
                                DebugLogger.log("Error launching purchase flow. IabHelper is null.");
                                init(activity);
                                return;
                            }

                            // 10001 must match the request code checked in handleActivityResult,
                            // or the result never reaches purchaseListener.
                            if (activity == null) {
                                Logger.error("the activity is null, warn ...");
                                billingHelper.launchPurchaseFlow(GoatSdk.getInstance().getCurrentActivity(), skuId, 10001, purchaseListener, storeParams);
                            } else {
                                billingHelper.launchPurchaseFlow(activity, skuId, 10001, purchaseListener, storeParams);
                            }
                        } catch (Exception e) {
                            String message = "";
                            if (e.getMessage() != null) message = e.getMessage();

                            CallbackDispatcher.getInstance().onPayFailure(errCode, message);
                            // After a launch exception the helper is disposed and nulled, so the
                            // next startPurchase takes the null-helper branch and re-runs init.
                            disposeHelper();
                            Logger.warn("Error launching purchase flow. Another async operation in progress." + e.getMessage(), e);
                    }
                } else {
                    CallbackDispatcher.getInstance().onPayFailure(errCode, msg);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                Logger.info("request order error msg: " + errorMsg);
                ViewNavigator.hideLoading();
                CallbackDispatcher.getInstance().onPayFailure(-1, errorMsg);
            }
        });
    }

    /**
     * The failure path logs the response kind and sends one -1 failure callback. The success path
     * saves, consumes, tracks and verifies the purchase.
     */
    private IabHelper2.OnPurchaseFinishedListener purchaseListener = new IabHelper2.OnPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult2 result, final PurchaseInfo purchase) {
            Logger.debug("Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Logger.debug("Error purchasing: " + result);
                if (result.getResponse() == 7) { // BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
                    // An owned item blocks a new purchase, so the inventory query consumes it and
                    // the stored purchases are re-verified.
                    queryInventory();
                    verifyLocalPurchases();
                }
                Logger.error("getResponse: " + result.getResponse());
                if (result.getResponse() == 1 || result.getResponse() == -1005 ) {
                    // user cancelled
                    Logger.error("User cancelled");
                } else if (result.getResponse() == -1006 || result.getResponse() == -1002 ) {
                    Logger.error("Unknown purchase response | Bad response received");
                } else {
                    Logger.error("Unknown");
                }
                // Every failure response ends in this same -1 callback; the branches above differ
                // only in what they log.
                CallbackDispatcher.getInstance().onPayFailure(-1, "Purchase Failure: " + result.getMessage());

                return;
            }

            Logger.debug("Purchase successful." + purchase.getDeveloperPayload());
            Logger.debug("getSignature: " + purchase.getSignature());
            Logger.debug("getOriginalJson: " + purchase.getOriginalJson());
            // the purchase was successful but has never been verified. need save to local for verification.
            if (GooglePurchaseStore.savePurchase(GoatSdk.getInstance().getAppContext(), purchase)){
                // purchase was successful, consuming...
                consumePurchase(purchase);
            }

            // Tracking runs whether or not the save succeeded. The first-purchase event is sent
            // only while the session has no first pay, and markFirstPay then makes later purchases
            // skip it.
            if (!UserSessionStore.getInstance().hasFirstPay()){
                AdjustTracker.getInstance().trackFirstPurchase(GoatSdk.getInstance().getAppContext(),
                        Double.valueOf(payEntity.getAmount()), payEntity.getCurrency());
            }

            GoatSdkCore.getInstance().trackPurchase(GoatSdk.getInstance().getAppContext(), Double.valueOf(payEntity.getAmount()), payEntity.getCurrency());
            UserSessionStore.getInstance().markFirstPay();
            // verify this purchase with the server
            ViewNavigator.showLoading();
            // Only errCode 0 removes the stored entry and reports success; any other code or a
            // request error leaves it stored for verifyLocalPurchases.
            ApiFacade.verifyOrder(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson(), new NoopCallback() {
                @Override
                public void onResponse(int code, JSONObject data) {
                    ViewNavigator.hideLoading();
                    int errCode = data.optInt("errCode", -1);
                    String msg = data.optString("message", "");
                    if (errCode == 0) {
                        // verify success, remove it
                        GooglePurchaseStore.removePurchase(GoatSdk.getInstance().getAppContext(), purchase);
                        CallbackDispatcher.getInstance().onPaySuccess("success");
                    } else {
                        CallbackDispatcher.getInstance().onPayFailure(errCode, msg);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ViewNavigator.hideLoading();
                    CallbackDispatcher.getInstance().onPayFailure(-1, errorMsg);
                }
            });

        }
    };
    /**
     * The consume result is only logged; no other code here reads it.
     */
    private IabHelper2.OnConsumeFinishedListener consumeListener = new IabHelper2.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(PurchaseInfo purchase, IabResult2 result) {

            Logger.debug("Casey", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                Logger.debug("Consumption successful. Provisioning.");
            } else {
                Logger.debug("Error while consuming: " + result);
            }
        }
    };

    private void consumePurchase(PurchaseInfo p) {
        try {
            // If consumeAsync throws, the purchase stays unconsumed and stored, and a later
            // inventory query tries again.
            billingHelper.consumeAsync(p, consumeListener);
        } catch (IabHelper2.IabException e) {
            Logger.debug("Error consuming gas. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward onActivityResult here; other request codes, or a disposed
        // helper, return false so the host handles the result itself.
        if (requestCode == 10001 && billingHelper != null) {
            return billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public void onDestroy() {
        disposeHelper();
    }

    private void disposeHelper() {
        if (null != billingHelper) {
            try {
                // The reference is nulled only after dispose returns, so a throwing dispose leaves
                // the helper in place.
                billingHelper.dispose();
                billingHelper = null;
                Logger.info("GooglePayHelper onDestroy mHelper dispose");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
