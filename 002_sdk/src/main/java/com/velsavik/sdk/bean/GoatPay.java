/*
 * Carries the data for one payment request: price, currency, product id, order id, server and role
 * details, plus optional receipt and signature strings. It can be filled by the nine-argument
 * constructor or by setters, and the getters return fields unchanged.
 */
package com.velsavik.sdk.bean;

import java.io.Serializable;

/**
 * Implements Serializable, so any field added must also be serializable; all current fields are
 * String or double.
 */
public class GoatPay implements Serializable {
    /**
     * No range check: a zero or negative amount is stored as given.
     */
    protected double amount;
    protected String cpOrderId;
    protected String currency;
    protected String ext;
    protected String payWay;
    protected String skuId;
    /**
     * Set to "1" at construction; neither constructor changes it, so only setPrePay alters it.
     */
    protected String prePay = "1";
    protected String serverId;
    protected String serverName;
    protected String roleId;
    protected String roleLevel;
    protected String roleName;
    protected String signature;
    /**
     * A double like amount, left at 0.0 unless setStone is called, since the nine-argument
     * constructor does not set it.
     */
    protected double stone;
    protected String receiptData;

    public GoatPay() {
    }

    public double getAmount() {
        return this.amount;
    }

    public String getCpOrderId() {
        return this.cpOrderId;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getExt() {
        return this.ext;
    }

    public String getPayWay() {
        return this.payWay;
    }

    public String getPrePay() {
        return this.prePay;
    }

    public String getReceiptData() {
        return this.receiptData;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getRoleLevel() {
        return this.roleLevel;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getSkuId() {
        return this.skuId;
    }

    public double getStone() {
        return this.stone;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setPrePay(String prePay) {
        this.prePay = prePay;
    }

    public void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setStone(double stone) {
        this.stone = stone;
    }

    /**
     * Fills nine fields in an order different from the declarations (skuId first, ext last).
     * payWay, roleLevel, signature, stone and receiptData stay null or 0.0, and prePay stays "1".
     * The String arguments are positional, so swapping two of them, for example serverId and
     * serverName, compiles without error.
     */
    public GoatPay(String skuId, double amount, String currency, String serverId, String serverName, String roleId, String roleName, String cpOrderId, String ext) {
        this.skuId = skuId;
        this.amount = amount;
        this.currency = currency;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.cpOrderId = cpOrderId;
        this.ext = ext;
    }
}
