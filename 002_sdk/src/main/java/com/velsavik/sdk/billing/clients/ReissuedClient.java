/*
 * Singleton wrapper that connects an a_2 client and reports existing purchases, with no product
 * lookup or launch step. create builds the client with this object given to the builder and, when
 * b() is false, to a(...), so setup results reach onBillingSetupFinished and connectionStatus.
 * queryPurchases asks for "inapp" purchases and onQueryPurchasesResponse posts them to
 * existPurchaseEvent; consumeAsync forwards to the same client, so create must run before both.
 */
package com.velsavik.sdk.billing.clients;

import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.velsavik.sdk.billing.utils.SingleLiveEvent;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.google.gson.w;

import java.util.List;

public class ReissuedClient
        implements androidx.lifecycle.m, com.android.billingclient.api.j,
        com.android.billingclient.api.c_2,
        com.android.billingclient.api.i {


    /**
     * Posts true only when setup finished with code 0, false for any other code.
     */
    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();

    public SingleLiveEvent<List<h>> existPurchaseEvent = new SingleLiveEvent<>();
    private GoatIDispatcher<w> purchaseCallback;


    private static final String TAG = "ReissuedClient";
    private static volatile ReissuedClient INSTANCE;
    private com.android.billingclient.api.a_2 billingClient;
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


    public void consumeAsync(final f_2 consumeParams,
                             final g listener) {
        Log.d(TAG, "consumeAsync");
        billingClient.a(consumeParams, listener);
    }


    public void create() {
        Log.d(TAG, "ON_CREATE");
        com.android.billingclient.api.a_2.a_3 builder = com.android.billingclient.api.a_2.a(app);
        builder.a(this);
        builder.b();
        billingClient = builder.a();
        if (!billingClient.b()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.a(this);
        }
    }

    /**
     * Requires create to have run; a() is called only when b() is true.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.b()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.a();
        }
    }

    public GoatIDispatcher<w> getPurchaseCallback() {
        return purchaseCallback;
    }

    /**
     * Calls a(this) again on every disconnect, with no retry count or delay.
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
     * Purchase updates delivered to this listener are discarded.
     */
    @Override
    public void onPurchasesUpdated(
            e_2 billingResult,
            List<h> purchaseList) {

    }

    @Override
    public void onQueryPurchasesResponse(
            e_2 billingResult,
            List<h> purchasesList) {
        // Posts the list as received, even if null, regardless of the response code.
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.b() + " " + billingResult.a());
        existPurchaseEvent.postValue(purchasesList);
    }

    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.a("inapp",
                this);
    }

    /**
     * Stored here and returned by getPurchaseCallback; a new value replaces the old one.
     */
    public void setPurchaseCallback(GoatIDispatcher<w> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }


}
