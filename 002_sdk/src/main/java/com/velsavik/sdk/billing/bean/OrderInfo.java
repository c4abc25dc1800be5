/*
 * Plain data holder pairing an order id with its amount and currency.
 */
package com.velsavik.sdk.billing.bean;

public class OrderInfo {
    public double amount;
    public String currency;
    public String orderId;
}
