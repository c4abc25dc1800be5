package com.velsavik.sdk.cafebazaar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.pay.util.IabHelper2;
import com.velsavik.sdk.pay.util.IabResult2;
import com.velsavik.sdk.pay.util.PurchaseInfo;
import com.velsavik.sdk.pay.util.PurchaseStore;

import org.json.JSONException;

/**
 * CafeBazaar in-app billing (API 3, "inapp" items). The Bazaar app serves the same billing service
 * interface as the Play Store, so each call goes to an IabHelper2 bound to Bazaar's service, and its
 * results come back as this package's types. The purchase flow ends in handleActivityResult, which
 * the activity must forward.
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
        helper.startSetup(result -> listener.onIabSetupFinished(toResult(result)));
    }

    public void dispose() {
        helper.dispose();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabHelper2.IabException {
        helper.launchPurchaseFlow(act, sku, requestCode,
                (result, info) -> listener.onIabPurchaseFinished(toResult(result), toPurchase(info)), extraData);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabHelper2.IabException {
        helper.queryInventoryAsync((result, store) -> listener.onQueryInventoryFinished(toResult(result), toInventory(store)));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabHelper2.IabException {
        PurchaseInfo info;
        try {
            info = new PurchaseInfo(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
        } catch (JSONException e) {
            throw new IabHelper2.IabException(-1002, "Bad purchase data: " + purchase);
        }
        helper.consumeAsync(info, (consumed, result) -> listener.onConsumeFinished(purchase, toResult(result)));
    }

    private static IabResult toResult(IabResult2 result) {
        return new IabResult(result.getResponse(), result.getMessage());
    }

    private static Purchase toPurchase(PurchaseInfo info) {
        if (info == null) {
            return null;
        }
        try {
            return new Purchase(info.getItemType(), info.getOriginalJson(), info.getSignature());
        } catch (JSONException e) {
            return null;
        }
    }

    private static Inventory toInventory(PurchaseStore store) {
        if (store == null) {
            return null;
        }
        Inventory inventory = new Inventory();
        for (PurchaseInfo info : store.getPurchases()) {
            inventory.addPurchase(toPurchase(info));
        }
        return inventory;
    }
}
