/*
 * Stand-in for Google Play's store side behind the Billing Library stand-in (BillingClient):
 * the app's product list (for prices and for the billing flow) and the purchases the user owns.
 * A billing flow ends USER_CANCELED unless code among the tests has marked its sku paid
 * (setPaid); then Play records a new purchase, owned until it is consumed. grantPurchase lets
 * such code put an owned purchase in place directly (a pre-registration reward, a purchase left
 * over from an earlier run). Nothing here is paid or owned by default.
 */
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StandInPlayStore {

    private static final Map<String, String> products = new LinkedHashMap<>();
    private static final Set<String> paidSkus = new HashSet<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int orderCount;

    private StandInPlayStore() {
    }

    /** Puts a product of type "inapp" into the app's product list. */
    public static synchronized void putProduct(String sku, String title, long priceAmountMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", "inapp");
            json.put("title", title);
            json.put("description", title);
            json.put("price", format.format(priceAmountMicros / 1000000.0));
            json.put("price_amount_micros", priceAmountMicros);
            json.put("price_currency_code", currencyCode);
            products.put(sku, json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** For tests only: the next billing flows for this sku complete as paid (or not). */
    public static synchronized void setPaid(String sku, boolean paid) {
        if (paid) {
            paidSkus.add(sku);
        } else {
            paidSkus.remove(sku);
        }
    }

    /** For tests only: the user owns a purchase of this sku, as if bought outside this flow. */
    public static synchronized Purchase grantPurchase(String packageName, String sku, String obfuscatedProfileId, boolean acknowledged) {
        return record(packageName, sku, null, obfuscatedProfileId, acknowledged);
    }

    /** Forgets products, paid skus and owned purchases. */
    public static synchronized void reset() {
        products.clear();
        paidSkus.clear();
        owned.clear();
    }

    static synchronized List<SkuDetails> skuDetails(List<String> skus) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : skus) {
            String json = products.get(sku);
            if (json != null) {
                try {
                    list.add(new SkuDetails(json));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    static synchronized boolean isPaid(String sku) {
        return paidSkus.contains(sku);
    }

    static synchronized boolean owns(String sku) {
        for (Purchase purchase : owned.values()) {
            if (sku.equals(productId(purchase))) {
                return true;
            }
        }
        return false;
    }

    static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned.values());
    }

    static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }

    static synchronized Purchase record(String packageName, String sku, String obfuscatedAccountId,
                                        String obfuscatedProfileId, boolean acknowledged) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + (++orderCount));
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.putOpt("obfuscatedAccountId", obfuscatedAccountId);
            json.putOpt("obfuscatedProfileId", obfuscatedProfileId);
            json.put("quantity", 1);
            json.put("acknowledged", acknowledged);
            String data = json.toString();
            // No Play signing key here: the "signature" is a digest of the purchase data.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            Purchase purchase = new Purchase(data, Base64.encodeToString(digest, Base64.NO_WRAP));
            owned.put(token, purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String productId(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).optString("productId");
        } catch (JSONException e) {
            return null;
        }
    }
}
