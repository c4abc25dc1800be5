/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): a request to check the user's unfinished orders of a payment channel.
 */
package com.efun.sdk.entrance.entity;

import com.efun.sdk.entrance.constant.EfunPayType;

public class EfunCheckPayOrdersEntity {

    private final EfunPayType payType;
    private final String userId;
    private final String serverCode;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;

    public EfunCheckPayOrdersEntity(EfunPayType payType, String userId, String serverCode, String roleId, String roleName, String roleLevel) {
        this.payType = payType;
        this.userId = userId;
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }
}
