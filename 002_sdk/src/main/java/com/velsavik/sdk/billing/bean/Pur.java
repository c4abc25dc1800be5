/*
 * The fields read from a Play purchase's original JSON; the server order id is the obfuscated
 * profile id the billing flow was launched with (GPPay.getObfuscatedProfileId).
 */
package com.velsavik.sdk.billing.bean;

public class Pur {
    public String productId;
    public int purchaseState;
    public String obfuscatedProfileId;

    public String getGoatOrderId() {
        return obfuscatedProfileId;
    }
}
