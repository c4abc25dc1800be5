package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class VerifyReceiptData extends GoatReqBody {

    @c_2(value = "pre_pay")
    public int prePay = 1;

    @c_2(value = "billing_version")
    public String billingVersion = "2.0.0";

    @c_2(value = "skuId")
    public String skuId;

    @c_2(value = "amount")
    public String amount;

    @c_2(value = "currency")
    public String currency;

    @c_2(value = "serverId")
    public String serverId;

    @c_2(value = "serverName")
    public String serverName;

    @c_2(value = "roleId")
    public String roleId;

    @c_2(value = "roleName")
    public String roleName;

    @c_2(value = "cpOrderId")
    public String cpOrderId;

    @c_2(value = "ext")
    public String ext;

    @c_2(value = "signature")
    public String signature;

    @c_2(value = "receiptData")
    public String receiptData;

    @c_2(value = "payWay")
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
