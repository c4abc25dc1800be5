/*
 * Runs Cafe Bazaar in-app billing through IabHelper as one shared instance. initBazaarPay creates
 * the helper and starts setup, and a successful setup sets iabSetupOK and queries the inventory.
 * bazaarPay asks the server for an order with GoatApi.pay, then launches the purchase flow with
 * the returned orderId. The result reaches the purchase listener only through handlerResult. Each
 * completed purchase is stored in BazaarSP, consumed and uploaded for server verification, and the
 * stored copy is deleted once the server accepts it; each inventory query re-uploads purchases
 * still stored, so verification is retried later.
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
import com.velsavik.sdk.callback2.EmptyCallback;
import com.velsavik.sdk.callback2.NoopCallback;
import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.ToastUtils;
import com.velsavik.sdk.internal.AdjustManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.internal.AnalyticsManager;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.view.DialogManager;

import java.util.List;

import org.json.JSONObject;

public class BazaarPayHelper {
    /**
     * volatile is what makes the double-checked locking in getInstance work, so no thread can see
     * a reference to a partly built instance.
     */
    private static volatile BazaarPayHelper instance = null;
    private IabHelper mHelper;
    /**
     * Set to true only inside the setup-finished callbacks; bazaarPay refuses to start a payment
     * while it is false.
     */
    private boolean iabSetupOK;

    /**
     * Parameters of the latest bazaarPay call, read later by the purchase listener for attribution
     * and revenue, so a second bazaarPay before the first purchase finishes replaces them.
     */
    private GoatPayEntity goatPayEntity;

    private BazaarPayHelper() {

    }

    /**
     * The first check avoids locking once the instance exists; the second, under the class lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static BazaarPayHelper getInstance() {
        if (instance == null) {
            synchronized (BazaarPayHelper.class) {
                if (instance == null) {
                    instance = new BazaarPayHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before bazaarPay and handlerResult, because both rely on the mHelper created here.
     */
    public void initBazaarPay(Context context) {

        mHelper = new IabHelper(context, "");
        mHelper.enableDebugLogging(true, "Bazaar");

        GoatLog.info("Bazaar Pay IabHelper Starting Setup.");

        try {
            // Setup is asynchronous, so iabSetupOK stays false until this listener runs.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    GoatLog.info("Bazaar Pay IabHelper Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        GoatLog.error("Bazaar Pay IabHelper Setup Result Fail.");
                        return;
                    }

                    // dispose can clear mHelper while setup is still running; without this check
                    // the inventory query would use a null helper.
                    if (mHelper == null) {
                        GoatLog.error("Bazaar Pay IabHelper Setup Fail.mHelper is null.");
                        return;
                    }
                    //set iabsetupok flag is true
                    iabSetupOK = true;

                    GoatLog.info("Bazaar Pay IabHelper Setup Success.");

                    //in background queryInventory
                    queryInventory();

                }
            });
        } catch (Exception e) {
            GoatLog.errorWithThrowable("Bazaar" + e.getMessage(), e);
        }

    }

    private boolean isIabSetupOK() {
        return iabSetupOK;
    }

    /**
     * An exception thrown at once, such as another async operation already running, is only logged
     * and not retried here; a later setup or an already-owned purchase result calls this again.
     */
    private void queryInventory() {

        GoatLog.info("Query inventory start");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            GoatLog.info("Error queryInventoryAsync. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * Works in two passes: first it stores and consumes every purchase Bazaar still reports, then
     * it uploads every purchase held in BazaarSP.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            GoatLog.debug("Query inventory finished.");

            if (result != null && !result.isFailure()) {

                // A purchase still in the inventory has not been consumed yet. It is saved locally
                // before consumption, so the upload below still has its data after consumption
                // removes it from the inventory; a payload already stored is not saved twice.
                List<Purchase> list = inventory.getAllPurchases();
                GoatLog.info(" List<Purchase>:" + list.toString() + " list:" + list.size());
                if (null != list && list.size() > 0) {

                    for (Purchase purchase : list) {
                        GoatLog.infoWithTag("getOriginalJson：", purchase.getOriginalJson());
                        BazaarSP.savePurchase(GoatSdkManager.getInstance().getContext(), purchase);

                        consumePurchase(purchase);
                    }
                }

                // retry verification of purchases stored locally
                list = BazaarSP.getAllPurchases(GoatSdkManager.getInstance().getContext());
                // This pass covers the purchases just saved as well as records left by earlier
                // runs whose upload failed or got no response.
                if (list != null && list.size() > 0) {
                    for (final Purchase p : list) {
                        GoatLog.info("Local Purchase OriginalJson: " + p.getOriginalJson() + "\nSignature: " + p.getSignature());
                        // The uploads run in parallel, one request per stored purchase, and
                        // nothing is reported to the caller.
                        GoatApi.uploadFirebase(p.getDeveloperPayload(), p.getSignature(), p.getOriginalJson(), new NoopCallback() {
                            @Override
                            public void onResponse(int cmd, JSONObject response) {
                                int code = response.optInt("errCode", -1);
                                // Code 0 and code 1011 both delete the stored record; any other
                                // code, or onError, keeps it for the next inventory query.
                                if (code == 0) {
                                    BazaarSP.removePurchase(GoatSdkManager.getInstance().getContext(), p);
                                } else if (code == 1011) {
                                    BazaarSP.removePurchase(GoatSdkManager.getInstance().getContext(), p);
                                }
                            }

                            @Override
                            public void onError(int cmd, String msg) {

                            }
                        });
                    }
                }
            } else {
                GoatLog.error("Failed to query inventory: " + result);
            }
        }
    };

    /**
     * handlerResult forwards activity results to IabHelper only for this request code.
     */
    private static final int RC_REQUEST = 10411;

    //bazaar pay
    public void bazaarPay(final Activity activity, final GoatPayEntity params) {

        // Stored before any check, so the purchase listener sees the entity of this attempt.
        this.goatPayEntity = params;
        GoatLog.errorWithTag("Tobin", "Bazaar Pay sku: " + params.getSkuId());

        // If setup has not finished, setup is restarted and this call fails at once with -1; the
        // caller has to call bazaarPay again after setup completes.
        if (!isIabSetupOK()) {
            try {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        GoatLog.debug("Setup finished.");

                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            GoatLog.debug("Setup fail.");
                            return;
                        }

                        // Have we been disposed of in the meantime? If so, quit.
                        if (mHelper == null) {
                            GoatLog.debug("Setup fail.");
                            return;
                        }
                        //set iabsetupok flag is true
                        iabSetupOK = true;

                        // IAB is fully set up.
                        GoatLog.debug("Setup success.");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The error is reported whether or not the restarted setup later succeeds.
            CallbackManager2.getInstance().notifyError(-1, "Bazaar play billing gtInit fail.");
            return;
        }
        // The loading dialog stays up during the order request and is hidden in both callback
        // branches.
        DialogManager.showLoading();
        GoatApi.pay(params, new EmptyCallback() {
            @Override
            public void onResponse(int cmd, JSONObject response) {
                super.onResponse(cmd, response);
                DialogManager.hideLoading();
                int code = response.optInt("errCode", -1);
                String msg = response.optString("message", "");
                GoatLog.error("payRequest code: " + code + " //msg: " + msg);

                JSONObject data = response.optJSONObject("data");

                // The purchase flow starts only for code 0 with a non-empty orderId and skuId and
                // a live helper; a missing orderId, skuId or helper is reported with code 0, and
                // any other server code is passed on with the server's message.
                if (code == 0) {

                    if (data != null) {

                        String orderId = data.optString("orderId", "");

                        if (!TextUtils.isEmpty(orderId)) {
                            try {
                                String sku = params.getSkuId();
                                if (!TextUtils.isEmpty(sku)) {

                                    if (mHelper != null) {

                                        if(activity == null) {
                                            GoatLog.error("the activity is null, warn ...");
                                            // When the caller gives no activity, the activity held
                                            // by GoatSdkManager hosts the purchase screen.
                                            mHelper.launchPurchaseFlow(GoatSdkManager.getInstance().getActivity(), sku, RC_REQUEST,
                                                    mPurchaseFinishedListener, orderId);
                                        } else {
                                            GoatLog.error("sku" + sku + "RC_REQUEST" + RC_REQUEST);
                                            // orderId goes in as the extra data that comes back as
                                            // the purchase's developer payload, which BazaarSP
                                            // uses as its key and the upload sends to the server.
                                            mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST,
                                                    mPurchaseFinishedListener, orderId);
                                        }

                                    } else {
                                        CallbackManager2.getInstance().notifyError(code, "Error launching purchase flow. IabHelper is null.");
                                        ToastUtils.showToast("Error launching purchase flow. IabHelper is null.");
                                    }
                                } else {
                                    CallbackManager2.getInstance().notifyError(code, "skuId is null");
                                }

                            } catch (Exception e) {

                                String errmsg = (e.getMessage() == null) ? "" : e.getMessage();
                                CallbackManager2.getInstance().notifyError(code, errmsg);

                                // After this dispose mHelper is null, so later payments report
                                // "IabHelper is null" until initBazaarPay runs again.
                                dispose();

                                GoatLog.warn(
                                        "Error launching purchase flow. Another async operation in progress." + e.getMessage(), e);
                            }
                        } else {
                            CallbackManager2.getInstance().notifyError(code, "orderId is null");
                        }
                    }
                } else {
                    CallbackManager2.getInstance().notifyError(code, msg);
                }
            }

            @Override
            public void onError(int cmd, String msg) {
                // A failed order request is reported to the caller with code -1.
                super.onError(cmd, msg);
                GoatLog.info("request order error msg: " + msg);
                DialogManager.hideLoading();
                CallbackManager2.getInstance().notifyError(-1, msg);
            }
        });
    }

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reached through handlerResult once the Bazaar purchase screen returns.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            GoatLog.debug("Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                // Handle error
                GoatLog.debug("Error purchasing: " + result);

                // item already owned
                if (result.getResponse() == 7) {
                    // Response 7 is labelled item already owned: querying the inventory stores,
                    // consumes and uploads the owned item, while the caller is still told this
                    // attempt failed.
                    queryInventory();
                }
                CallbackManager2.getInstance().notifyError(-1, "Purchase Failure: " + result.getMessage());

                GoatLog.error("getResponse: " + result.getResponse());
                // These response groups only change the log message; the caller has already got
                // -1.
                if (result.getResponse() == 1
                        || result.getResponse() == -1005) {
                    GoatLog.error("User cancelled");
                } else if (result.getResponse() == -1006
                        || result.getResponse() == -1002) {
                    GoatLog.error("Unknown purchase response | Bad response received");
                } else {
                    GoatLog.error("Unknown");
                }

                return;
            } else {

                GoatLog.debug("Purchase successful." + purchase.getDeveloperPayload());
                GoatLog.debug("getSignature: " + purchase.getSignature());
                GoatLog.debug("getOriginalJson: " + purchase.getOriginalJson());

                // savePurchase returns false when this payload is already stored or the write
                // fails, and then consumption is skipped; the upload below runs either way.
                if (BazaarSP.savePurchase(GoatSdkManager.getInstance().getContext(), purchase)) {
                    //consume
                    consumePurchase(purchase);
                }

                // The last trackPurchase argument is false when UserSessionStore reports
                // isFirstPay and true otherwise, and only the second branch calls markFirstPay.
                if (UserSessionStore.getInstance().isFirstPay()) {
                    AdjustManager.getInstance().trackPurchase(GoatSdkManager.getInstance().getContext(), goatPayEntity,
                            purchase.getToken(), false);
                } else {
                    AdjustManager.getInstance().trackPurchase(GoatSdkManager.getInstance().getContext(), goatPayEntity,
                            purchase.getToken(), true);
                    UserSessionStore.getInstance().markFirstPay();
                }

                DialogManager.showLoading();

                // Unlike the retry in the inventory listener, only code 0 deletes the stored
                // record here; any other result leaves it for the next inventory query.
                GoatApi.uploadFirebase(purchase.getDeveloperPayload(), purchase.getSignature(),
                        purchase.getOriginalJson(), new NoopCallback() {
                            @Override
                            public void onResponse(int cmd, JSONObject response) {

                                DialogManager.hideLoading();
                                int code = response.optInt("errCode", -1);
                                String msg = response.optString("message", "");
                                if (code == 0) {
                                    BazaarSP.removePurchase(GoatSdkManager.getInstance().getContext(), purchase);
                                    CallbackManager2.getInstance().notifySuccess("success");
                                    // Amount and currency come from goatPayEntity, that is, from
                                    // the latest bazaarPay call rather than from the purchase
                                    // itself.
                                    AnalyticsManager.getInstance().trackRevenue(GoatSdkManager.getInstance().getContext(),
                                            Double.valueOf(goatPayEntity.getAmount()),
                                            goatPayEntity.getCurrency());
                                } else {
                                    CallbackManager2.getInstance().notifyError(code, msg);
                                }
                            }

                            @Override
                            public void onError(int cmd, String msg) {
                                DialogManager.hideLoading();
                                CallbackManager2.getInstance().notifyError(-1, msg);
                            }
                        });
            }
        }

    };

    //consume
    private void consumePurchase(Purchase purchase) {
        // A consume failure is only logged; the item stays owned in Bazaar, so the next inventory
        // query stores and consumes it again.
        try {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (Exception e) {
            GoatLog.debug("Error consuming gas. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // The result is only logged and changes no state; success for the caller depends
                // on the server upload, not on consumption.
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    GoatLog.debugWithTag("Tobin", "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    if (result.isSuccess()) {
                        GoatLog.debug("Consumption successful. Provisioning.");
                    } else {
                        GoatLog.debug("Error while consuming: " + result);
                    }
                }
            };

    /**
     * The host activity must call this from onActivityResult. It returns true only when the
     * request code is RC_REQUEST and IabHelper handled the result, so the caller can pass other
     * results on.
     */
    public boolean handlerResult(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_REQUEST && mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        dispose();
    }

    /**
     * With mHelper null, pending setup callbacks stop early and handlerResult returns false.
     */
    private void dispose() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
                mHelper = null;
                GoatLog.info("BazaarPayHelper onDestroy mHelper dispose");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
