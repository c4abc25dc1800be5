/*
 * Fetches product details for a list of SKU ids on demand and caches them in skuDetailMaps,
 * answering each request through a GoatIDispatcher instead of a return value. initSDK must run
 * first to build the BillingClient; querySkuDetails then marks unknown SKUs with null placeholders,
 * gathers every placeholder still pending, and only when some remain calls billingClient.startConnection with a
 * fresh BillingClientStateListener whose setup callback sends the detail query. Results are merged into the
 * cache, and the whole cache, converted by SkuUtils.skuDetails2GoatSku, is delivered to the
 * dispatcher on the activity's UI thread, so later calls for cached SKUs answer at once.
 */
package com.velsavik.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.billing.utils.SkuUtils;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.views.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryClient {

    public static final String TAG = "QueryClient";
    private static volatile QueryClient INSTANCE;
    /**
     * Null until initSDK runs; querySkuDetails dereferences it whenever some SKU is still pending.
     */
    BillingClient billingClient;

    /**
     * K:SKU-V:SKUDetail
     */
    final Map<String, SkuDetails> skuDetailMaps = new HashMap<>();

    private QueryClient() {
    }

    public static QueryClient getInstance() {
        if (INSTANCE == null) {
            synchronized (QueryClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QueryClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Collects keys whose value is still null, across all earlier calls; for example {A: details,
     * B: null, C: null} yields B and C, in HashMap iteration order, which is unspecified.
     */
    private List<String> getQueryingSkuIds() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, SkuDetails> entry :
                skuDetailMaps.entrySet()) {
            if (entry.getValue() == null) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /**
     * Adds a null placeholder only for a new key, so details already cached are never overwritten
     * with null and pending keys are not duplicated.
     */
    private void refreshSkuList(String sku) {
        if (skuDetailMaps.containsKey(sku)) {
            return;
        }
        skuDetailMaps.put(sku, null);
    }


    /**
     * The PurchasesUpdatedListener handed to the builder has an empty body, so purchase updates delivered to
     * this client are ignored; a second call replaces the client.
     */
    public void initSDK(Application application) {
        Log.d(TAG, "ON_CREATE");
        BillingClient.Builder builder = BillingClient.newBuilder(application);
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(
                    BillingResult billingResult,
                    List<Purchase> purchases) {

            }
        });
        builder.enablePendingPurchases();

        billingClient = builder.build();
    }

    public void querySkuDetails(Activity activity,
                                List<String> skus,
                                GoatIDispatcher<Map<String, GoatSku>> dispatcher) {
        // On null or empty input only a toast is shown and the dispatcher is never called.
        if (skus == null || skus.size() == 0) {
            Toaster.show(activity, "SKU must be set.");
            return;
        }
        refreshSkuList(skus);
        List<String> queryingSkuIds = getQueryingSkuIds();
        // When every requested SKU is already cached, for example [A] with A stored, success is
        // dispatched at once on the caller's thread, with no loading view and no billing call.
        if (queryingSkuIds.size() == 0) {
            GoatIDispatcherManager
                    .getInstance()
                    .onSuccess(
                            dispatcher,
                            "Successfully",
                            SkuUtils.skuDetails2GoatSku(skuDetailMaps));
            return;
        }

        // The loading view is shown only on the query path and is dismissed in every callback
        // branch before the dispatcher is called.
        ViewManager.showLoading(activity);
        // A new BillingClientStateListener is passed on each call, and all of its callbacks report to the
        // dispatcher and activity of that call.
        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        // A disconnect is reported as failure code 1 with "Service disconnected",
                        // posted to the UI thread.
                        ViewManager.dismissLoading();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GoatIDispatcherManager
                                        .getInstance()
                                        .onFailure(dispatcher, 1, "Service disconnected");
                            }
                        });
                    }

                    @Override
                    public void onBillingSetupFinished(
                            BillingResult result) {
                        int responseCode = result.getResponseCode();
                        String responseMessage = result.getDebugMessage();
                        Log.d(TAG, "onBillingSetupFinished: " +
                                responseCode +
                                " " + responseMessage);

                        // Only a setup code of 0 continues to the detail query; any other code is
                        // passed to the dispatcher as the failure code together with its message.
                        if (responseCode == 0) {
                            SkuDetailsParams.Builder params =

                                    SkuDetailsParams.newBuilder();
                            params.setType("inapp");
                            // queryingSkuIds was captured before the asynchronous setup, so SKUs
                            // added by a later call are left out of this query but stay pending
                            // for the next one.
                            params.setSkusList(queryingSkuIds);
                            SkuDetailsParams params1 = params.build();

                            billingClient.querySkuDetailsAsync(params1,
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(
                                                BillingResult billingResult,
                                                List<SkuDetails> skuDetailsList) {
                                            // endConnection is called before the response is examined, on
                                            // every response code.
                                            billingClient.endConnection();
                                            ViewManager.dismissLoading();
                                            int responseCode = billingResult.getResponseCode();
                                            String responseMessage = billingResult.getDebugMessage();

                                            // A nonzero code leaves the cache unchanged and gives
                                            // the dispatcher that code with the text "code
                                            // message".
                                            if (responseCode != 0) {
                                                Log.wtf(TAG,
                                                        "onSkuDetailsResponse: " +
                                                                responseCode +
                                                                " " + responseMessage);
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GoatIDispatcherManager
                                                                .getInstance()
                                                                .onFailure(
                                                                        dispatcher,
                                                                        responseCode,
                                                                        responseCode + " " + responseMessage);
                                                    }
                                                });
                                                return;
                                            }
                                            Log.i(TAG,
                                                    "onSkuDetailsResponse: " +
                                                            responseCode +
                                                            " " + responseMessage);
                                            // Only entries still null are filled, keyed by getSku();
                                            // SKUs the response leaves out keep their null
                                            // placeholder and are queried again on the next call.
                                            for (SkuDetails details :
                                                    skuDetailsList) {
                                                if (skuDetailMaps.get(details.getSku()) == null) {
                                                    skuDetailMaps.put(details.getSku(), details);
                                                }
                                            }
                                            // The success answer is the full converted cache, so
                                            // it includes SKUs from earlier calls.
                                            activity.runOnUiThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            GoatIDispatcherManager
                                                                    .getInstance()
                                                                    .onSuccess(
                                                                            dispatcher,
                                                                            "Successfully",
                                                                            SkuUtils.skuDetails2GoatSku(skuDetailMaps));
                                                        }
                                                    });
                                        }
                                    });

                        } else {
                            ViewManager.dismissLoading();
                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            GoatIDispatcherManager
                                                    .getInstance()
                                                    .onFailure(
                                                            dispatcher,
                                                            responseCode,
                                                            responseCode + " " + responseMessage);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Batch process sku.
     */
    private void refreshSkuList(List<String> skus) {
        // Duplicate ids in skus are harmless because the single-SKU overload skips keys already
        // present.
        for (String sku : skus) {
            refreshSkuList(sku);
        }
    }

}
