/*
 * The order of one Google Play purchase flow: the game's pay data plus the signed-in user's id
 * and the server order id. The order id also travels through Play as the purchase's obfuscated
 * profile id, so a purchase left over from this flow can be matched to its order again (Pur).
 */
package com.velsavik.sdk.billing.bean;

import com.velsavik.sdk.bean.GoatPay;

public class GPPay extends GoatPay {

    private String userId;
    private String orderId;

    public GPPay(String userId, GoatPay pay) {
        this.userId = userId;
        this.amount = pay.getAmount();
        this.cpOrderId = pay.getCpOrderId();
        this.currency = pay.getCurrency();
        this.ext = pay.getExt();
        this.payWay = pay.getPayWay();
        this.skuId = pay.getSkuId();
        this.prePay = pay.getPrePay();
        this.serverId = pay.getServerId();
        this.serverName = pay.getServerName();
        this.roleId = pay.getRoleId();
        this.roleLevel = pay.getRoleLevel();
        this.roleName = pay.getRoleName();
        this.signature = pay.getSignature();
        this.stone = pay.getStone();
        this.receiptData = pay.getReceiptData();
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getObfuscatedProfileId() {
        return orderId;
    }
}
