/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): a payment request.
 */
package com.efun.sdk.entrance.entity;

import com.efun.core.callback.EfunPayCallBack;
import com.efun.sdk.entrance.constant.EfunPayType;

public class EfunPayEntity {

    private final EfunPayType payType;
    private final String userId;
    private final String serverCode;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String remark;
    private final String productId;
    private final String stone;
    private final String payMoney;
    private final EfunPayCallBack callBack;

    public EfunPayEntity(EfunPayType payType, String userId, String serverCode, String roleId, String roleName, String roleLevel,
                         String remark, String productId, String stone, String payMoney, EfunPayCallBack callBack) {
        this.payType = payType;
        this.userId = userId;
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.remark = remark;
        this.productId = productId;
        this.stone = stone;
        this.payMoney = payMoney;
        this.callBack = callBack;
    }

    public String getProductId() {
        return productId;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public EfunPayCallBack getCallBack() {
        return callBack;
    }
}
