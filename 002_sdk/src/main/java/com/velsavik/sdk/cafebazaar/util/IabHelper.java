/*
 * Exposes CafeBazaar billing in this package's own types by wrapping one IabHelper2. Every call is
 * passed to it, and every result or purchase it reports is rebuilt as a Bazaar IabResult or
 * Purchase before the caller's listener sees it. startSetup, launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync wrap the caller's listener in such a converting one.
 * dispose, enableDebugLogging and handleActivityResult pass straight through.
 */
package com.velsavik.sdk.cafebazaar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.pay.util.IabHelper2;
import com.velsavik.sdk.pay.util.IabResult2;
import com.velsavik.sdk.pay.util.PurchaseInfo;

import org.json.JSONException;

/**
 * CafeBazaar in-app billing. The Bazaar app serves the same billing service as the Play Store, so
 * this is an IabHelper2 bound to Bazaar's service, its results handed on as this package's types.
 */
public class IabHelper {

    private final IabHelper2 helper;

    public IabHelper(Context ctx, String base64PublicKey) {
        helper = new IabHelper2(ctx, base64PublicKey, "ir.cafebazaar.pardakht.InAppBillingService.BIND", "com.farsitel.bazaar");
    }

    public void enableDebugLogging(boolean enable, String tag) {
        helper.enableDebugLogging(enable, tag);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        helper.startSetup(result -> listener.onIabSetupFinished(bazaar(result)));
    }

    public void dispose() {
        helper.dispose();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabHelper2.IabException {
        helper.launchPurchaseFlow(act, sku, requestCode,
                (result, info) -> listener.onIabPurchaseFinished(bazaar(result), bazaar(info)), extraData);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns IabHelper2's answer unchanged; the activity's results must come here for a
        // purchase flow to end.
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabHelper2.IabException {
        helper.queryInventoryAsync((result, owned) -> {
            // A null inventory from IabHelper2 stays null, so the listener must check it before
            // reading purchases.
            Inventory inventory = null;
            if (owned != null) {
                inventory = new Inventory();
                for (PurchaseInfo info : owned.getPurchases()) {
                    // A purchase whose JSON fails to parse becomes null and is still added, so
                    // getAllPurchases may hold null entries.
                    inventory.addPurchase(bazaar(info));
                }
            }
            listener.onQueryInventoryFinished(bazaar(result), inventory);
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabHelper2.IabException {
        // The listener gets back the Bazaar purchase the caller passed, not the one IabHelper2
        // reports as consumed.
        helper.consumeAsync(purchase, (consumed, result) -> listener.onConsumeFinished(purchase, bazaar(result)));
    }

    private static IabResult bazaar(IabResult2 result) {
        // Copies only the response code and the message, so a code of 0 still means success.
        return new IabResult(result.getResponse(), result.getMessage());
    }

    /** The same purchase as a Bazaar Purchase (null for none). */
    private static Purchase bazaar(PurchaseInfo info) {
        if (info == null) {
            return null;
        }
        try {
            return new Purchase(info.getItemType(), info.getOriginalJson(), info.getSignature());
        } catch (JSONException e) {
            return null;
        }
    }
}
