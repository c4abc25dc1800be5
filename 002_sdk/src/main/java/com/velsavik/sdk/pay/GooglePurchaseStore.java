/*
 * Keeps a local record of Google purchases that await server verification. The record lives in
 * private SharedPreferences as one JSON object string, whose keys are purchase tokens and whose
 * values are each purchase's JSON. Each method reads the whole object, edits it and writes it
 * back, so entries survive restarts until a verification removes them.
 */
package com.velsavik.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velsavik.sdk.pay.util.PurchaseInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchaseStore {
    private static final String GOAT_GOOGLE_PREFS_NAME = "goat_google_billing_data";
    private static final String GOAT_GOOGLE_PAY_PURCHASE_KEY = "goat_google_orders_purchase";

    static boolean savePurchase(Context context, PurchaseInfo purchase) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = context.getSharedPreferences(GOAT_GOOGLE_PREFS_NAME, Context.MODE_PRIVATE);
        String purchaseDataStr = prefs.getString(GOAT_GOOGLE_PAY_PURCHASE_KEY, null);
        JSONObject purchaseData = null;

        try {
            if (purchaseDataStr == null) {
                purchaseData = new JSONObject();
            } else {
                purchaseData = new JSONObject(purchaseDataStr);
            }

            // A token already present is not overwritten and makes the method return false; the
            // purchase listener relies on that false to skip consuming the same purchase twice.
            if (!purchaseData.has(purchase.getToken())) {
                purchaseData.put(purchase.getToken(), purchase.toJson());
                // commit writes synchronously, and its result becomes the return value, so a
                // failed disk write also reports false.
                return prefs.edit().putString(GOAT_GOOGLE_PAY_PURCHASE_KEY, purchaseData.toString()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    static void removePurchase(Context context, PurchaseInfo purchase) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(GOAT_GOOGLE_PREFS_NAME, Context.MODE_PRIVATE);
        String purchaseDataStr = prefs.getString(GOAT_GOOGLE_PAY_PURCHASE_KEY, null);
        JSONObject purchaseData = null;
        // With nothing stored there is nothing to remove, and the preferences stay untouched.
        if (purchaseDataStr == null) {
            return;
        }

        try {
            purchaseData = new JSONObject(purchaseDataStr);
            if (purchaseData.has(purchase.getToken())) {
                purchaseData.remove(purchase.getToken());
                prefs.edit().putString(GOAT_GOOGLE_PAY_PURCHASE_KEY, purchaseData.toString()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static List<PurchaseInfo> loadPurchases(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences(GOAT_GOOGLE_PREFS_NAME, Context.MODE_PRIVATE);
        String purchaseDataStr = prefs.getString(GOAT_GOOGLE_PAY_PURCHASE_KEY, null);
        JSONObject purchaseData = null;
        List<PurchaseInfo> list = new ArrayList<>();

        try {
            // A missing string and an empty string both give an empty list; null comes back only
            // for a null context.
            if (TextUtils.isEmpty(purchaseDataStr)) return list;

            purchaseData = new JSONObject(purchaseDataStr);
            Iterator iter = purchaseData.keys();
            while (iter.hasNext()) {
                Object key = iter.next();
                PurchaseInfo purchase = new PurchaseInfo();
                // Each stored JSON value is turned back into a PurchaseInfo through fromJson on a
                // new instance, in the order the keys iterate.
                list.add(purchase.fromJson(purchaseData.getJSONObject(key.toString())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return list;
    }
}
