/*
 * Runs Bazaar in-app purchases through IabHelper: initBazaarPay sets the helper up and, once setup
 * succeeds, queries owned purchases, while bazaarPay creates a server order and then launches the
 * purchase flow. The host activity must pass its results to handlerResult so the helper can finish
 * the flow and call mPurchaseFinishedListener. A purchase is saved to BazaarSP before it is
 * consumed and verified, and it is removed only after the server accepts it, so a failed
 * verification stays stored and is sent again on the next inventory query. mHelper, iabSetupOK and
 * mGoatPayParams are shared by every callback here, and onDestroy disposes and nulls mHelper.
 */
package com.velsavik.sdk.cafebazaar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.cafebazaar.util.IabHelper;
import com.velsavik.sdk.cafebazaar.util.IabResult;
import com.velsavik.sdk.cafebazaar.util.Inventory;
import com.velsavik.sdk.cafebazaar.util.Purchase;
import com.velsavik.sdk.user.callback.EmptyResponseListener;
import com.velsavik.sdk.user.callback.NoopCallback;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.util.DebugLogger;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.internal.AdjustTracker;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.GoatSdkCore;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.view.ViewNavigator;

import java.util.List;

import org.json.JSONObject;

/**
 * Bazar recharge
 */
public class BazaarPayHelper {

    /**
     * Request code passed to launchPurchaseFlow; handlerResult forwards only results that carry
     * this code.
     */
    private static final int RC_REQUEST = 10411;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BazaarPayHelper instance;

    private IabHelper mHelper;
    /**
     * Set to true only by the two setup callbacks; nothing in this class sets it back to false,
     * not even dispose.
     */
    private boolean iabSetupOK;
    /**
     * Overwritten by each bazaarPay call; the purchase callback reads it for tracking, so it
     * always reflects the most recent payment request.
     */
    private GoatPayEntity mGoatPayParams;

    private BazaarPayHelper() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two threads from both creating one.
     */
    public static BazaarPayHelper getInstance() {
        if (instance == null) {
            synchronized (BazaarPayHelper.class) {
                if (instance == null)
                    instance = new BazaarPayHelper();
            }
        }
        return instance;
    }

    /**
     * Initialize Bazar recharge
     */
    public void initBazaarPay(Context mContext) {
        // Each call builds a new helper and replaces mHelper, and every later purchase, query and
        // consume goes through it.
        mHelper = new IabHelper(mContext, "");
        mHelper.enableDebugLogging(true, "Bazaar");
        Logger.info("Bazaar Pay IabHelper Starting Setup.");
        try {
            // Setup finishes asynchronously; any exception thrown while starting it is caught and
            // logged, so initBazaarPay itself never throws.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Logger.info("Bazaar Pay IabHelper Setup finished.");
                    if (!result.isSuccess()) {
                        Logger.error("Bazaar Pay IabHelper Setup Result Fail.");
                        return;
                    }
                    // Covers dispose having nulled mHelper before setup finished.
                    if (mHelper == null) {
                        Logger.error("Bazaar Pay IabHelper Setup Fail.mHelper is null.");
                        return;
                    }
                    iabSetupOK = true;
                    Logger.info("Bazaar Pay IabHelper Setup Success.");
                    // Querying right after setup picks up purchases left owned, for example when
                    // an earlier consume or verification did not complete.
                    queryInventory();
                }
            });
        } catch (Exception e) {
            Logger.error("Bazaar" + e.getMessage(), e);
        }
    }

    private boolean isIabSetupOK() {
        return iabSetupOK;
    }

    private void queryInventory() {
        Logger.info("Query inventory start");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            Logger.info("Error queryInventoryAsync. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * Runs after queryInventory: it saves and consumes every owned purchase, then verifies every
     * purchase stored locally, including ones saved by earlier sessions.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.debug("Query inventory finished.");
            if (result == null || result.isFailure()) {
                Logger.error("Failed to query inventory: " + result);
                return;
            }
            List<Purchase> list = inventory.getAllPurchases();
            Logger.info(" List<Purchase>:" + list.toString() + " list:" + list.size());
            if (list != null && list.size() > 0) {
                for (Purchase purchase : list) {
                    Logger.info("getOriginalJson：", purchase.getOriginalJson());
                    BazaarSP.savePurchase(GoatSdk.getInstance().getAppContext(), purchase);
                    // Saved before consuming, so the record survives even though consumption
                    // removes the purchase from the store's inventory.
                    consumePurchase(purchase);
                }
            }
            // Purchases saved locally are verified again
            List<Purchase> allPurchases = BazaarSP.getAllPurchases(GoatSdk.getInstance().getAppContext());
            if (allPurchases != null && allPurchases.size() > 0) {
                for (final Purchase option : allPurchases) {
                    Logger.info("Local Purchase OriginalJson: " + option.getOriginalJson()
                            + "\nSignature: " + option.getSignature());
                    // Sends the developer payload, signature and original JSON as the three string
                    // arguments of ApiFacade.verifyBazaarPurchase.
                    ApiFacade.verifyBazaarPurchase(option.getDeveloperPayload(), option.getSignature(), option.getOriginalJson(), new NoopCallback() {
                        @Override
                        public void onResponse(int errorCode, JSONObject result) {
                            // A response without errCode reads as -1. Only codes 0 and 1011 remove
                            // the stored purchase; any other code, or onError, keeps it for the
                            // next query.
                            int code = result.optInt("errCode", -1);
                            if (code == 0) {
                                BazaarSP.removePurchase(GoatSdk.getInstance().getAppContext(), option);
                            } else if (code == 1011) {
                                BazaarSP.removePurchase(GoatSdk.getInstance().getAppContext(), option);
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {

                        }
                    });
                }
            }
        }
    };

    /**
     * Bazaar pay
     */
    public void bazaarPay(final Activity activity, final GoatPayEntity params) {
        // Stored before the setup check, so it is replaced even when this call fails right away.
        mGoatPayParams = params;
        Logger.error("Rowan", "Bazaar Pay sku: " + params.getSkuId());
        // Without a finished setup, the call retries setup and reports failure -1 at once without
        // creating an order; a later bazaarPay call succeeds only after this retry has set
        // iabSetupOK.
        if (!isIabSetupOK()) {
            try {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        Logger.debug("Setup finished.");
                        if (!result.isSuccess()) {
                            Logger.debug("Setup fail.");
                            return;
                        }
                        if (mHelper == null) {
                            Logger.debug("Setup fail.");
                            return;
                        }
                        iabSetupOK = true;
                        Logger.debug("Setup success.");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            CallbackDispatcher.getInstance().onPayFailure(-1, "Bazaar play billing gtInit fail.");
            return;
        }
        // Every branch of the response and error callbacks hides the loading view again.
        ViewNavigator.showLoading();
        ApiFacade.createOrder(params, new EmptyResponseListener() {
            @Override
            public void onResponse(int errorCode, JSONObject result) {
                super.onResponse(errorCode, result);
                ViewNavigator.hideLoading();
                // A missing errCode reads as -1 and leads to a failure callback carrying the
                // server message.
                int code = result.optInt("errCode", -1);
                String msg = result.optString("message", "");
                Logger.error("payRequest code: " + code + " //msg: " + msg);
                JSONObject data = result.optJSONObject("data");
                if (code == 0) {
                    if (data != null) {
                        String orderId = data.optString("orderId", "");
                        // An empty or missing orderId ends in the failure callback instead of a
                        // purchase flow.
                        if (!TextUtils.isEmpty(orderId)) {
                            try {
                                String skuId = params.getSkuId();
                                if (TextUtils.isEmpty(skuId)) {
                                    CallbackDispatcher.getInstance().onPayFailure(code, "skuId is null");
                                    return;
                                }
                                if (mHelper != null) {
                                    // With no activity given, the flow is launched on the SDK's
                                    // current activity.
                                    if (activity == null) {
                                        Logger.error("the activity is null, warn ...");
                                        mHelper.launchPurchaseFlow(GoatSdk.getInstance().getCurrentActivity(),
                                                skuId, RC_REQUEST,
                                                mPurchaseFinishedListener, orderId);
                                    } else {
                                        Logger.error("sku" + skuId + "RC_REQUEST" + RC_REQUEST);
                                        // The server orderId is passed as the last argument of
                                        // launchPurchaseFlow.
                                        mHelper.launchPurchaseFlow(activity, skuId, RC_REQUEST,
                                                mPurchaseFinishedListener, orderId);
                                    }
                                } else {
                                    CallbackDispatcher.getInstance().onPayFailure(code, "Error launching purchase flow. IabHelper is null.");
                                    DebugLogger.log("Error launching purchase flow. IabHelper is null.");
                                }
                            } catch (Exception e) {
                                String message = "";
                                if (e.getMessage() != null) {
                                    message = e.getMessage();
                                }
                                CallbackDispatcher.getInstance().onPayFailure(code, message);
                                // After a launch exception the helper is disposed and mHelper
                                // becomes null, while iabSetupOK stays true, so a later bazaarPay
                                // creates an order and then fails with "IabHelper is null".
                                dispose();
                                Logger.warn("Error launching purchase flow. Another async operation in progress." + e.getMessage(), e);
                            }
                        } else {
                            CallbackDispatcher.getInstance().onPayFailure(code, "orderId is null");
                        }
                    }
                } else {
                    CallbackDispatcher.getInstance().onPayFailure(code, msg);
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

    /*
     * Execution callback after purchase
     * */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        // Called by the helper once handlerResult passes the activity result on. The failure path
        // only reports and logs; the success path saves, consumes, tracks and then verifies with
        // the server.
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Logger.debug("Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                Logger.debug("Error purchasing: " + result);
                // Response 7 starts an inventory query, so any owned purchase is saved, consumed
                // and verified there; the failure is still reported below.
                if (result.getResponse() == 7) {
                    queryInventory();
                }
                CallbackDispatcher.getInstance().onPayFailure(-1, "Purchase Failure: " + result.getMessage());
                Logger.error("getResponse: " + result.getResponse());
                // The switch only picks a log message; the failure callback has already gone out.
                switch (result.getResponse()) {
                    case 1:
                    case -1005:
                        Logger.error("User cancelled");
                        break;
                    case -1006:
                    case -1002:
                        Logger.error("Unknown purchase response | Bad response received");
                        break;
                    default:
                        Logger.error("Unknown");
                }
                return;
            }
            Logger.debug("Purchase successful." + purchase.getDeveloperPayload());
            Logger.debug("getSignature: " + purchase.getSignature());
            Logger.debug("getOriginalJson: " + purchase.getOriginalJson());
            //Purchase successful
            //Save purchase information
            boolean b = BazaarSP.savePurchase(GoatSdk.getInstance().getAppContext(), purchase);
            //Consume products
            if (b) {
                // Consumed only after a successful save; an unsaved purchase stays owned, and the
                // next inventory query saves and consumes it.
                consumePurchase(purchase);
            }
            //Tracking process
            if (UserSessionStore.getInstance().hasFirstPay()) {
                // The last argument is true only on the first purchase, which is then marked, so
                // every later purchase passes false.
                AdjustTracker.getInstance().trackPurchase(GoatSdk.getInstance().getAppContext(), mGoatPayParams, purchase.getToken(), false);
            } else {
                AdjustTracker.getInstance().trackPurchase(GoatSdk.getInstance().getAppContext(), mGoatPayParams, purchase.getToken(), true);
                UserSessionStore.getInstance().markFirstPay();
            }
            ViewNavigator.showLoading();
            //Verification order
            ApiFacade.verifyBazaarPurchase(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson(), new NoopCallback() {
                @Override
                public void onResponse(int errorCode, JSONObject result) {
                    ViewNavigator.hideLoading();
                    int code = result.optInt("errCode", -1);
                    String msg = result.optString("message", "");
                    // On code 0 the stored purchase is removed and success is reported, and the
                    // amount is parsed with Double.valueOf, so "4.99" is tracked as 4.99. On any
                    // other code the purchase stays stored for re-verification on the next
                    // inventory query.
                    if (code == 0) {
                        BazaarSP.removePurchase(GoatSdk.getInstance().getAppContext(), purchase);
                        //Success callback
                        CallbackDispatcher.getInstance().onPaySuccess("success");
                        GoatSdkCore.getInstance().trackPurchase(GoatSdk.getInstance().getAppContext(), Double.valueOf(mGoatPayParams.getAmount()), mGoatPayParams.getCurrency());
                    } else {
                        //Purchase failure callback
                        CallbackDispatcher.getInstance().onPayFailure(code, msg);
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

    /*
     * Consume commodity callback
     * */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the result; nothing changes when consumption fails.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.debug("Rowan", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                Logger.debug("Consumption successful. Provisioning.");
            } else {
                Logger.debug("Error while consuming: " + result);
            }
        }
    };

    /*
     * Commodity consumption
     * */
    private void consumePurchase(Purchase purchase) {
        // consumeAsync can throw while another async helper operation is running; the exception is
        // logged and the purchase stays owned until a later query consumes it.
        try {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (Exception e) {
            Logger.debug("Error consuming gas. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * Activity results
     */
    public boolean handlerResult(int requestCode, int resultCode, Intent data) {
        // Returns false for other request codes, or when the helper is gone, so the caller can
        // handle those results itself.
        if (requestCode == RC_REQUEST && mHelper != null) {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public void onDestroy() {
        dispose();
    }

    /**
     * Nulls mHelper after disposing it; the null checks in the setup callbacks and in bazaarPay
     * rely on this.
     */
    private void dispose() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
                mHelper = null;
                Logger.info("BazaarPayHelper onDestroy mHelper dispose");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
