/*
 * Request body that verifies a receipt against an existing order id, carrying the signature and
 * the receipt data. An optional pay way can also be sent.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class VerifyReceiptDataWithOrderId extends GoatReqBody {

    @SerializedName(value = "orderId")
    public String orderId;

    @SerializedName(value = "signature")
    public String signature;

    @SerializedName(value = "receiptData")
    public String receiptData;

    @SerializedName(value = "payWay")
    private String payWay;
    /**
     * Leaves payWay null; use the four-argument form when a pay way must be sent.
     */
    public VerifyReceiptDataWithOrderId(String orderId, String signature, String receiptData) {
        this.orderId = orderId;
        this.signature = signature;
        this.receiptData = receiptData;
    }

    public VerifyReceiptDataWithOrderId(String orderId, String signature, String receiptData, String payWay) {
        this.orderId = orderId;
        this.signature = signature;
        this.receiptData = receiptData;
        this.payWay = payWay;
    }
}
