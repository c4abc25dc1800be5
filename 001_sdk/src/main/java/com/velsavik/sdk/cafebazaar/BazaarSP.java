/*
 * Keeps purchases waiting for server verification in private SharedPreferences as one JSON object
 * string, keyed by each purchase's developer payload and holding the purchase's JSON.
 * BazaarPayHelper saves a purchase before consuming it, removes it after the server accepts it,
 * and reads them all back to retry uploads.
 */
package com.velsavik.sdk.cafebazaar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velsavik.sdk.cafebazaar.util.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BazaarSP {
    private final static String DATA_SAVE_NAME = "goat_bazaar_billing_data";
    private final static String PURCHASE_KEY = "goat_bazaar_orders_purchase";

    /**
     * Returns true only when the purchase was newly added and the commit succeeded; a null
     * context, a payload already stored or a JSON error gives false.
     */
    static boolean savePurchase(Context context, Purchase purchase){
        if(context == null){
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SAVE_NAME, Context.MODE_PRIVATE);
        String s = sp.getString(PURCHASE_KEY, null);
        try {
            JSONObject data = null;
            if(s == null) {
                data = new JSONObject();
            } else {
                data = new JSONObject(s);
            }
            // Keying by payload removes duplicates: a purchase seen both in the purchase result
            // and in the inventory is stored once.
            if(data.has(purchase.getDeveloperPayload())){
                // already have this purchase in SP
                return false;
            }
            data.put(purchase.getDeveloperPayload(), purchase.toJson());
            // commit writes synchronously and returns whether the write succeeded, which the
            // caller uses to decide on consumption.
            return sp.edit().putString(PURCHASE_KEY, data.toString()).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Does nothing when no data is stored or the payload is absent, so removing the same purchase
     * twice is harmless.
     */
    static void removePurchase(Context context, Purchase purchase) {
        if(context == null){
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SAVE_NAME, Context.MODE_PRIVATE);
        String s = sp.getString(PURCHASE_KEY, null);
        JSONObject data = null;
        try {
            if(s == null) {
                return;
            } else {
                data = new JSONObject(s);
            }
            if(data.has(purchase.getDeveloperPayload())){
                data.remove(purchase.getDeveloperPayload());
                sp.edit().putString(PURCHASE_KEY, data.toString()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null context and an empty list when nothing is stored; a record that
     * fails to parse stops the loop, and the purchases read before it are still returned.
     */
    static List<Purchase> getAllPurchases(Context context) {
        if(context == null){
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(
                DATA_SAVE_NAME, Context.MODE_PRIVATE);
        String s = sp.getString(PURCHASE_KEY, null);
        List<Purchase> purchaseList = new ArrayList<>();
        JSONObject data = null;
        try {
            if(TextUtils.isEmpty(s)) {
                return purchaseList;
            }
            data = new JSONObject(s);
            Iterator<?> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                JSONObject pur = data.getJSONObject(key);
                Purchase p = new Purchase().initWithJson(pur);
                purchaseList.add(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return purchaseList;
    }

}
