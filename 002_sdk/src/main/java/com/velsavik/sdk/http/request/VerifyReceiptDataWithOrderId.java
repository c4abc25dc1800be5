package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class VerifyReceiptDataWithOrderId extends GoatReqBody {

    @c_2(value = "orderId")
    public String orderId;

    @c_2(value = "signature")
    public String signature;

    @c_2(value = "receiptData")
    public String receiptData;

    @c_2(value = "payWay")
    private String payWay;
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
