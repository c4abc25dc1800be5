/*
 * Holds one purchase record and moves it between three forms: the raw purchase JSON plus its
 * signature, the Java fields, and a flat JSONObject. The constructor parses the raw purchase data.
 * toJson writes the fields under keys that fromJson reads back, so fromJson(toJson()) restores
 * every field, including itemType, originalJson and signature.
 */
package com.velsavik.sdk.pay.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买商品信息
 */
public class PurchaseInfo {

    /**
     * Not part of the purchase JSON; it comes from the constructor argument or from the "itemType"
     * key in fromJson.
     */
    String itemType;
    /**
     * 账单号
     */
    String orderId;
    /**
     * 包名
     */
    String packageName;
    String productId;
    /**
     * 支付请求发起时间
     */
    long purchaseTime;
    /**
     * 支付状态
     */
    int purchaseState;
    /**
     * 开发者透传参数
     */
    String developerPayload;
    String token;
    /**
     * 支付通知原始 JSON
     */
    String originalJson;
    /**
     * 签名
     */
    String signature;
    boolean autoRenewing;

    public PurchaseInfo() {
    }

    /**
     * Throws JSONException when purchaseData is not a JSON object. Missing keys do not throw:
     * optString gives "", optLong and optInt give 0, and optBoolean gives false.
     */
    public PurchaseInfo(String purchaseItemType, String purchaseData, String signatureStr) throws JSONException {
        itemType = purchaseItemType;
        originalJson = purchaseData;
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        productId = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Falls back to the "purchaseToken" key when "token" is absent. For example,
        // {"purchaseToken":"abc"} yields token "abc", and with neither key present the token is
        // "".
        token = o.optString("token", o.optString("purchaseToken"));
        autoRenewing = o.optBoolean("autoRenewing");
        signature = signatureStr;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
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

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }

    /**
     * The boolean goes under "isAutoRenewing", not "autoRenewing", and fromJson reads that same
     * key. If building the object throws, the error is logged and null is returned, so callers
     * must handle null.
     */
    public JSONObject toJson() {
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", getOrderId());
            o.put("packageName", getPackageName());
            o.put("productId", getProductId());
            o.put("purchaseTime", getPurchaseTime());
            o.put("purchaseState", getPurchaseState());
            o.put("developerPayload", getDeveloperPayload());
            o.put("token", getToken());
            o.put("itemType", getItemType());
            o.put("originalJson", getOriginalJson());
            o.put("signature", getSignature());
            o.put("isAutoRenewing", isAutoRenewing());

            return o;
        } catch (Exception e) {
            Log.e("VelsaVik", "Purchase toJson Exception", e);
        }
        return null;
    }

    /**
     * Overwrites every field of this instance from the top-level keys and returns this for
     * chaining. originalJson is stored as text and not parsed again, so the fields come only from
     * the flat keys.
     */
    public PurchaseInfo fromJson(JSONObject object) {
        itemType = object.optString("itemType");
        originalJson = object.optString("originalJson");
        orderId = object.optString("orderId");
        packageName = object.optString("packageName");
        productId = object.optString("productId");
        purchaseTime = object.optLong("purchaseTime");
        purchaseState = object.optInt("purchaseState");
        developerPayload = object.optString("developerPayload");
        token = object.optString("token", object.optString("purchaseToken"));
        signature = object.optString("signature");
        autoRenewing = object.optBoolean("isAutoRenewing");

        return this;
    }
}
