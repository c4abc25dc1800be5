/*
 * Wraps one process-wide billing client and reports every asynchronous outcome by posting to
 * public SingleLiveEvent fields instead of returning values. create builds the BillingClient, handing
 * this object to the builder and to startConnection when isReady() is false, so setup results arrive in
 * onBillingSetupFinished and reach connectionStatus. querySkuDetails fills skuDetailMaps through
 * onSkuDetailsResponse, and launchBillingFlow reads that map, so a product's details must be
 * fetched before its purchase is launched. Purchase results come back through onPurchasesUpdated,
 * and queryPurchases results through onQueryPurchasesResponse.
 */
package com.velsavik.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.velsavik.sdk.billing.bean.BillingResponse;
import com.velsavik.sdk.billing.utils.SingleLiveEvent;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.views.ViewManager;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseClient
        implements androidx.lifecycle.LifecycleObserver, com.android.billingclient.api.PurchasesUpdatedListener,
        com.android.billingclient.api.BillingClientStateListener, com.android.billingclient.api.SkuDetailsResponseListener,
        com.android.billingclient.api.PurchasesResponseListener {

    private static final String TAG = "BillingClient";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PurchaseClient INSTANCE;
    private com.android.billingclient.api.BillingClient billingClient;
    private Application app;

    /**
     * Posts true only when setup finished with response code 0, false for any other code.
     */
    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();

    public SingleLiveEvent<BillingResponse> querySkuEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<BillingResponse> launchErrorEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<BillingResponse> purchaseErrorEvent = new SingleLiveEvent<>();
    /**
     * Receives only non-empty purchase lists; empty or null lists with code 0 go to
     * purchaseErrorEvent instead.
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<List<Purchase>> existPurchaseEvent = new SingleLiveEvent<>();
    /**
     * Keyed by the sku of each SkuDetails; entries are only added, never replaced or removed, so the
     * first detail seen for a key is kept.
     */
    private final Map<String, SkuDetails> skuDetailMaps = new HashMap<>();
    /**
     * Set by setPayCallback and returned by getPurchaseCallback; nothing else in this class reads
     * it.
     */
    private GoatIDispatcher<JsonObject> purchaseCallback;

    private PurchaseClient(Application app) {
        this.app = app;
    }

    /**
     * The app argument is used only by the call that creates the instance; later calls return the
     * existing one whatever Application they pass.
     */
    public static PurchaseClient getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (PurchaseClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseClient(app);
                }
            }
        }
        return INSTANCE;
    }


    /**
     * billingClient is assigned only in create, so create must have run before this call.
     */
    public void consumeAsync(final ConsumeParams consumeParams,
                             final ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync");
        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Each call builds a new BillingClient and replaces the field, and the loading view shown here stays up
     * until launchBillingFlow or destroy dismisses it.
     */
    public void create(Activity activity) {
        Log.d(TAG, "ON_CREATE");
        com.android.billingclient.api.BillingClient.Builder builder = com.android.billingclient.api.BillingClient.newBuilder(app);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
        ViewManager.showLoading(activity, "Loading...");
    }

    /**
     * Requires create to have run first; endConnection is called only when isReady() is true, but the loading view
     * is dismissed either way.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
        ViewManager.dismissLoading();
    }

    public GoatIDispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    /**
     * Get skuDetail by productId
     */
    public SkuDetails getSkuDetailById(String productId) {
        return skuDetailMaps.get(productId);
    }

    /**
     * Same lookup as getSkuDetailById, so a key is reported present only once onSkuDetailsResponse
     * has stored a detail for it.
     */
    public boolean isSkuDetailExist(String productId) {
        return skuDetailMaps.get(productId) != null;
    }

    /**
     * Outcomes, success included, are posted to launchErrorEvent rather than returned, so
     * observers must check the response code.
     */
    public void launchBillingFlow(Activity activity,
                                  String productId,
                                  String userId,
                                  String serverId) {
        Log.d(TAG, "launchBillingFlow : " + serverId);

        // Dismissed before any check so the loading view from create is removed on every exit
        // path, the early returns included.
        ViewManager.dismissLoading();
        // An empty map means no detail query has succeeded yet, which is reported separately from
        // a single missing product.
        if (skuDetailMaps.size() == 0) {
            BillingResponse response = new BillingResponse(1);
            response.message = "Can not fetch the Sku info, please check your network status";
            launchErrorEvent.postValue(response);
            return;
        }
        Log.i(TAG, "launchBillingFlow: sku: " + productId);

        SkuDetails skuDetails = skuDetailMaps.get(productId);
        if (skuDetails == null) {
            BillingResponse response = new BillingResponse(1);
            response.message = "Could not find SkuDetails to make purchase.";
            launchErrorEvent.postValue(response);
            return;
        }
        // The flow parameters carry the cached detail for productId plus userId and serverId, all
        // passed straight through.
        BillingFlowParams.Builder builder =
                BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        builder.setObfuscatedAccountId(userId);
        builder.setObfuscatedProfileId(serverId);
        BillingFlowParams billingParams = builder.build();
        BillingResult result = billingClient.launchBillingFlow(activity, billingParams);
        // The code comes from result.getResponseCode(); for example 0 gives the message "Launch billing flow to
        // make purchase.", and any other code keeps that code with the failure message.
        BillingResponse response = new BillingResponse(result.getResponseCode());
        if (result.getResponseCode() != 0) {
            response.message = "Could not launch billing flow to make purchase.";
        } else {
            response.message = "Launch billing flow to make purchase.";
        }
        launchErrorEvent.postValue(response);
    }


    /**
     * Calls startConnection(this) again on every disconnect, with no retry count or delay, so the same object
     * keeps receiving setup results.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(
            BillingResult result) {
        int responseCode = result.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + result.getDebugMessage());
        if (responseCode == 0) {
            connectionStatus.postValue(true);
        } else {
            connectionStatus.postValue(false);
        }
    }

    /**
     * Purchase callback.
     */
    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult,
            List<Purchase> purchaseList) {
        // A null result is reported as code 1 so observers still get one error event and never a
        // purchase list.
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            BillingResponse response = new BillingResponse(1);
            response.message = "onPurchasesUpdated: null BillingResult";
            purchaseErrorEvent.postValue(response);
            return;
        }

        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + billingResult.getDebugMessage());
        // Maps each code to a message on purchaseErrorEvent: 1 is reported as canceled, 7 as
        // already owned, 5 as developer error, and any other nonzero code keeps its own value with
        // "Invalid code"; only code 0 with a non-empty list reaches purchaseUpdateEvent.
        switch (responseCode) {
            case 0:
                if (purchaseList == null || purchaseList.size() == 0) {
                    // Google play is no purchase
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    // Code 0 with no purchases is turned into a code 1 error, so observers cannot
                    // tell it apart from a cancel by code alone.
                    BillingResponse response = new BillingResponse(1);
                    response.message = "Can not find this item";
                    purchaseErrorEvent.postValue(response);
                } else {
                    purchaseUpdateEvent.postValue(purchaseList);
                }
                break;
            case 1:
                BillingResponse response = new BillingResponse(responseCode);
                response.message = "User canceled the purchase";
                purchaseErrorEvent.postValue(response);
                break;
            case 7:
                response = new BillingResponse(responseCode);
                response.message = "The user already owns this item, please try it again";
                purchaseErrorEvent.postValue(response);
                break;
            case 5:
                response = new BillingResponse(responseCode);
                response.message = "Developer error";
                purchaseErrorEvent.postValue(response);
                break;
            default:
                response = new BillingResponse(responseCode);
                response.message = "Invalid code";
                purchaseErrorEvent.postValue(response);
                break;
        }
    }

    /**
     * Posts the list as received, even if null, whatever the response code, so observers must
     * handle both.
     */
    @Override
    public void onQueryPurchasesResponse(
            BillingResult billingResult,
            List<Purchase> purchasesList) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        existPurchaseEvent.postValue(purchasesList);
    }

    @Override
    public void onSkuDetailsResponse(
            BillingResult billingResult,
            List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
        BillingResponse response = new BillingResponse(responseCode);
        // Details are merged only on code 0 with a non-null list, yet querySkuEvent is posted with
        // the code in every case, even when the map did not change.
        if (responseCode == 0 && skuDetailsList != null) {
            for (SkuDetails details : skuDetailsList) {
                if (skuDetailMaps.get(details.getSku()) == null) {
                    skuDetailMaps.put(details.getSku(), details);
                }
            }
        }
        querySkuEvent.postValue(response);
    }


    /**
     * Asks for "inapp" purchases with this object as listener, so the answer arrives through
     * onQueryPurchasesResponse.
     */
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync("inapp",
                this);
    }

    /**
     * Queries a single product of type "inapp"; the answer lands in onSkuDetailsResponse, which
     * stores it in skuDetailMaps.
     */
    public void querySkuDetails(String productId) {
        Log.d(TAG, "querySkuDetails");
        List<String> skuList = new ArrayList<>(1);
        skuList.add(productId);

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setType("inapp");
        params.setSkusList(skuList);
        SkuDetailsParams params1 = params.build();
        billingClient.querySkuDetailsAsync(params1,
                this);
    }

    /**
     * Replaces any previously stored callback.
     */
    public void setPayCallback(GoatIDispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }


}
