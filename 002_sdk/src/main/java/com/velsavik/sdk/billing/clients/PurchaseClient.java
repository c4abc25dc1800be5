/*
 * Wraps one process-wide billing client and reports every asynchronous outcome by posting to
 * public SingleLiveEvent fields instead of returning values. create builds the a_2 client, handing
 * this object to the builder and to a(...) when b() is false, so setup results arrive in
 * onBillingSetupFinished and reach connectionStatus. querySkuDetails fills skuDetailMaps through
 * onSkuDetailsResponse, and launchBillingFlow reads that map, so a product's details must be
 * fetched before its purchase is launched. Purchase results come back through onPurchasesUpdated,
 * and queryPurchases results through onQueryPurchasesResponse.
 */
package com.velsavik.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.velsavik.sdk.billing.bean.BillingResponse;
import com.velsavik.sdk.billing.utils.SingleLiveEvent;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.views.ViewManager;
import com.google.gson.w;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseClient
        implements androidx.lifecycle.m, com.android.billingclient.api.j,
        com.android.billingclient.api.c_2, com.android.billingclient.api.m,
        com.android.billingclient.api.i {

    private static final String TAG = "BillingClient";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PurchaseClient INSTANCE;
    private com.android.billingclient.api.a_2 billingClient;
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
    public SingleLiveEvent<List<h>> purchaseUpdateEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<List<h>> existPurchaseEvent = new SingleLiveEvent<>();
    /**
     * Keyed by the n() value of each k; entries are only added, never replaced or removed, so the
     * first detail seen for a key is kept.
     */
    private final Map<String, k> skuDetailMaps = new HashMap<>();
    /**
     * Set by setPayCallback and returned by getPurchaseCallback; nothing else in this class reads
     * it.
     */
    private GoatIDispatcher<w> purchaseCallback;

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
    public void consumeAsync(final f_2 consumeParams,
                             final g listener) {
        Log.d(TAG, "consumeAsync");
        billingClient.a(consumeParams, listener);
    }


    /**
     * Each call builds a new a_2 and replaces the field, and the loading view shown here stays up
     * until launchBillingFlow or destroy dismisses it.
     */
    public void create(Activity activity) {
        Log.d(TAG, "ON_CREATE");
        com.android.billingclient.api.a_2.a_3 builder = com.android.billingclient.api.a_2.a(app);
        builder.a(this);
        builder.b();
        billingClient = builder.a();
        if (!billingClient.b()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.a(this);
        }
        ViewManager.showLoading(activity, "Loading...");
    }

    /**
     * Requires create to have run first; a() is called only when b() is true, but the loading view
     * is dismissed either way.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.b()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.a();
        }
        ViewManager.dismissLoading();
    }

    public GoatIDispatcher<w> getPurchaseCallback() {
        return purchaseCallback;
    }

    /**
     * Get skuDetail by productId
     */
    public k getSkuDetailById(String productId) {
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

        k skuDetails = skuDetailMaps.get(productId);
        if (skuDetails == null) {
            BillingResponse response = new BillingResponse(1);
            response.message = "Could not find SkuDetails to make purchase.";
            launchErrorEvent.postValue(response);
            return;
        }
        // The flow parameters carry the cached detail for productId plus userId and serverId, all
        // passed straight through.
        d_2.a_2 builder =
                d_2.b();
        builder.a(skuDetails);
        builder.a(userId);
        builder.b(serverId);
        d_2 billingParams = builder.a();
        e_2 result = billingClient.a(activity, billingParams);
        // The code comes from result.b(); for example 0 gives the message "Launch billing flow to
        // make purchase.", and any other code keeps that code with the failure message.
        BillingResponse response = new BillingResponse(result.b());
        if (result.b() != 0) {
            response.message = "Could not launch billing flow to make purchase.";
        } else {
            response.message = "Launch billing flow to make purchase.";
        }
        launchErrorEvent.postValue(response);
    }


    /**
     * Calls a(this) again on every disconnect, with no retry count or delay, so the same object
     * keeps receiving setup results.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        billingClient.a(this);
    }

    @Override
    public void onBillingSetupFinished(
            e_2 result) {
        int responseCode = result.b();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + result.a());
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
            e_2 billingResult,
            List<h> purchaseList) {
        // A null result is reported as code 1 so observers still get one error event and never a
        // purchase list.
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            BillingResponse response = new BillingResponse(1);
            response.message = "onPurchasesUpdated: null BillingResult";
            purchaseErrorEvent.postValue(response);
            return;
        }

        int responseCode = billingResult.b();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + billingResult.a());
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
            e_2 billingResult,
            List<h> purchasesList) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.b() + " " + billingResult.a());
        existPurchaseEvent.postValue(purchasesList);
    }

    @Override
    public void onSkuDetailsResponse(
            e_2 billingResult,
            List<k> skuDetailsList) {
        int responseCode = billingResult.b();
        Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + billingResult.a());
        BillingResponse response = new BillingResponse(responseCode);
        // Details are merged only on code 0 with a non-null list, yet querySkuEvent is posted with
        // the code in every case, even when the map did not change.
        if (responseCode == 0 && skuDetailsList != null) {
            for (k details : skuDetailsList) {
                if (skuDetailMaps.get(details.n()) == null) {
                    skuDetailMaps.put(details.n(), details);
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
        billingClient.a("inapp",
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

        l.a_2 params =
                l.c();
        params.a("inapp");
        params.a(skuList);
        l params1 = params.a();
        billingClient.a(params1,
                this);
    }

    /**
     * Replaces any previously stored callback.
     */
    public void setPayCallback(GoatIDispatcher<w> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }


}
