/*
 * Request body for verifying a purchase receipt together with its order context: product, amount
 * and currency, server and role, the caller's order id, ext, signature, receipt data, billing
 * version and pay way.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class VerifyReceiptData extends GoatReqBody {

    /**
     * Stays 1 for every instance; no constructor argument changes it.
     */
    @SerializedName(value = "pre_pay")
    public int prePay = 1;

    /**
     * This is only a default: the constructor overwrites it with its billingVersion argument, so
     * passing null replaces "2.0.0" with null.
     */
    @SerializedName(value = "billing_version")
    public String billingVersion = "2.0.0";

    @SerializedName(value = "skuId")
    public String skuId;

    @SerializedName(value = "amount")
    public String amount;

    @SerializedName(value = "currency")
    public String currency;

    @SerializedName(value = "serverId")
    public String serverId;

    @SerializedName(value = "serverName")
    public String serverName;

    @SerializedName(value = "roleId")
    public String roleId;

    @SerializedName(value = "roleName")
    public String roleName;

    @SerializedName(value = "cpOrderId")
    public String cpOrderId;

    @SerializedName(value = "ext")
    public String ext;

    @SerializedName(value = "signature")
    public String signature;

    @SerializedName(value = "receiptData")
    public String receiptData;

    /**
     * Private but still serialized, since Gson reads fields regardless of their access level; with
     * no getter or setter, only the constructor can set it.
     */
    @SerializedName(value = "payWay")
    private String payWay;

    public VerifyReceiptData(String skuId, String amount, String currency, String serverId, String serverName, String roleId, String roleName, String cpOrderId, String ext, String signature, String receiptData, String billingVersion, String payWay) {

        this.skuId = skuId;
        this.amount = amount;
        this.currency = currency;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.cpOrderId = cpOrderId;
        this.ext = ext;
        this.signature = signature;
        this.receiptData = receiptData;
        this.billingVersion = billingVersion;
        this.payWay = payWay;
    }
}
