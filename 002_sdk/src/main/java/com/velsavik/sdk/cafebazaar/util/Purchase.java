package com.velsavik.sdk.cafebazaar.util;

import com.velsavik.sdk.pay.util.PurchaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Bazaar purchase: a PurchaseInfo under the names the Bazaar code reads; BazaarSP keeps it as
 * toJson's object and reads it back with initWithJson.
 */
public class Purchase extends PurchaseInfo {

    public Purchase() {
    }

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        super(itemType, jsonPurchaseInfo, signature);
    }

    public Purchase initWithJson(JSONObject object) {
        fromJson(object);
        return this;
    }
}
