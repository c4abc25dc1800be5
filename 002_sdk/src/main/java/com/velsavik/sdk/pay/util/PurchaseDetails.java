/*
 * Keeps a product's item type and raw details JSON, with its productId read once at construction.
 */
package com.velsavik.sdk.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情 (a product's details as the store returns them)
 */
public class PurchaseDetails {
    String itemType;
    String productId;
    String json;

    public PurchaseDetails(String itemType, String jsonDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonDetails;
        // A missing productId gives an empty string; only JSON that fails to parse throws.
        this.productId = new JSONObject(jsonDetails).optString("productId");
    }

    public String getProductId() {
        return productId;
    }
}
