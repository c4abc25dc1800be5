/*
 * Stand-in for Google Play Billing Library 4.x BillingClient (com.android.billingclient.api): the
 * members the SDK calls, talking to StandInPlayStore instead of the Play Store app. Results come
 * on the main thread, as with the real client. Response codes used: OK 0, USER_CANCELED 1,
 * ITEM_UNAVAILABLE 4, DEVELOPER_ERROR 5, ITEM_ALREADY_OWNED 7, ITEM_NOT_OWNED 8,
 * SERVICE_DISCONNECTED -1.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Answers calls from StandInPlayStore's static state instead of a Play service; calls made before
 * startConnection's posted callback find ready false and get SERVICE_DISCONNECTED.
 */
public class BillingClient {

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, whereas the library binds to
     * Play and can fail or lose the connection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Ignores the activity and shows no purchase screen; the outcome comes at once from
     * StandInPlayStore.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(-1, "Service disconnected.");
        }
        if (params.skuDetails == null) {
            return new BillingResult(5, "SKU can't be null.");
        }
        final String sku = params.skuDetails.getSku();
        if (StandInPlayStore.skuDetails(Collections.singletonList(sku)).isEmpty()) {
            return new BillingResult(4, "Item is unavailable.");
        }
        final BillingResult result;
        List<Purchase> purchases = null;
        if (StandInPlayStore.owns(sku)) {
            result = new BillingResult(7, "Item is already owned.");
        } else if (StandInPlayStore.isPaid(sku)) {
            purchases = Collections.singletonList(StandInPlayStore.record(context.getPackageName(), sku,
                    params.obfuscatedAccountId, params.obfuscatedProfileId, false));
            result = new BillingResult(0, "");
        } else {
            result = new BillingResult(1, "User canceled.");
        }
        final List<Purchase> updated = purchases;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, updated));
        return new BillingResult(0, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        if (!ready) {
            result = new BillingResult(-1, "Service disconnected.");
        } else if (StandInPlayStore.consume(params.purchaseToken)) {
            result = new BillingResult(0, "");
        } else {
            result = new BillingResult(8, "Item is not owned.");
        }
        mainHandler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult result;
        final List<Purchase> purchases;
        if (!ready) {
            result = new BillingResult(-1, "Service disconnected.");
            purchases = Collections.emptyList();
        } else {
            result = new BillingResult(0, "");
            // A "subs" query always gets an empty list, where the library returns the user's
            // subscriptions.
            purchases = "inapp".equals(skuType) ? StandInPlayStore.ownedPurchases() : Collections.<Purchase>emptyList();
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result;
        final List<SkuDetails> details;
        if (!ready) {
            result = new BillingResult(-1, "Service disconnected.");
            details = null;
        } else {
            result = new BillingResult(0, "");
            details = "inapp".equals(params.skuType) ? StandInPlayStore.skuDetails(params.skusList) : Collections.<SkuDetails>emptyList();
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, details));
    }
}
