/*
 * Singleton wrapper that connects a BillingClient and reports existing purchases, with no product
 * lookup or launch step. create builds the client with this object given to the builder and, when
 * isReady() is false, to startConnection, so setup results reach onBillingSetupFinished and connectionStatus.
 * queryPurchases asks for "inapp" purchases and onQueryPurchasesResponse posts them to
 * existPurchaseEvent; consumeAsync forwards to the same client, so create must run before both.
 */
package com.velsavik.sdk.billing.clients;

import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.velsavik.sdk.billing.utils.SingleLiveEvent;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.google.gson.JsonObject;

import java.util.List;

public class ReissuedClient
        implements androidx.lifecycle.LifecycleObserver, com.android.billingclient.api.PurchasesUpdatedListener,
        com.android.billingclient.api.BillingClientStateListener,
        com.android.billingclient.api.PurchasesResponseListener {


    /**
     * Posts true only when setup finished with code 0, false for any other code.
     */
    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();

    public SingleLiveEvent<List<Purchase>> existPurchaseEvent = new SingleLiveEvent<>();
    private GoatIDispatcher<JsonObject> purchaseCallback;


    private static final String TAG = "ReissuedClient";
    private static volatile ReissuedClient INSTANCE;
    private com.android.billingclient.api.BillingClient billingClient;
    private Application app;

    private ReissuedClient(Application app) {
        this.app = app;
    }

    /**
     * The app argument is used only by the call that creates the instance; later arguments are
     * ignored.
     */
    public static ReissuedClient getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (ReissuedClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ReissuedClient(app);
                }
            }
        }
        return INSTANCE;
    }


    public void consumeAsync(final ConsumeParams consumeParams,
                             final ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync");
        billingClient.consumeAsync(consumeParams, listener);
    }


    public void create() {
        Log.d(TAG, "ON_CREATE");
        com.android.billingclient.api.BillingClient.Builder builder = com.android.billingclient.api.BillingClient.newBuilder(app);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * Requires create to have run; endConnection is called only when isReady() is true.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    public GoatIDispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    /**
     * Calls startConnection(this) again on every disconnect, with no retry count or delay.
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
     * Purchase updates delivered to this listener are discarded.
     */
    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult,
            List<Purchase> purchaseList) {

    }

    @Override
    public void onQueryPurchasesResponse(
            BillingResult billingResult,
            List<Purchase> purchasesList) {
        // Posts the list as received, even if null, regardless of the response code.
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        existPurchaseEvent.postValue(purchasesList);
    }

    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync("inapp",
                this);
    }

    /**
     * Stored here and returned by getPurchaseCallback; a new value replaces the old one.
     */
    public void setPurchaseCallback(GoatIDispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }


}
