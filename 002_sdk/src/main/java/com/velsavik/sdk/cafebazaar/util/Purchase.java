package com.velsavik.sdk.cafebazaar.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Bazaar purchase: the store's purchase JSON with its signature. toJson/initWithJson keep it
 * in local storage (BazaarSP) and read it back.
 */
public class Purchase {
    String itemType;
    String sku;
    String developerPayload;
    String token;
    String originalJson;
    String signature;

    public Purchase() {
    }

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        parse(itemType, jsonPurchaseInfo, signature);
    }

    private void parse(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public JSONObject toJson() {
        try {
            JSONObject o = new JSONObject();
            o.put("itemType", itemType);
            o.put("originalJson", originalJson);
            o.put("signature", signature);
            return o;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fills this purchase from toJson's object and returns it; unreadable data leaves it empty.
     */
    public Purchase initWithJson(JSONObject object) {
        try {
            parse(object.optString("itemType"), object.optString("originalJson"), object.optString("signature"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
