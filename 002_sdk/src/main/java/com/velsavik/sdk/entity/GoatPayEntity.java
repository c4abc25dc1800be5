package com.velsavik.sdk.entity;

import java.io.Serializable;

/**
 * A purchase the game asks for, filled by Gson from the JSON the Unity game passes to pay (keys as
 * the field names). Like bean/GoatPay of the newer line, plus the item description skuDesc.
 */
public class GoatPayEntity implements Serializable {
    private double amount;
    private String currency;
    private String skuId;
    private String skuDesc;
    private String cpOrderId;
    private String ext;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuDesc() {
        return skuDesc;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
