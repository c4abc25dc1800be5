/*
 * Order-creation request body filled through setters rather than a constructor: a caller sets each
 * field, then the object is serialized. Gson reads the private fields directly, not through the
 * getters, so renaming a field here can change what the server receives.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class CreateOrder extends GoatReqBody {

    /**
     * amount is a String, so no numeric parsing, formatting or rounding happens in this class; the
     * caller's text is sent exactly as given.
     */
    private String amount;
    private String cpOrderId;
    private String currency;
    /**
     * The only field with an explicit key; its JSON name is "custom_data", which differs from the
     * Java name.
     */
    @SerializedName(value = "custom_data")
    private String customData;
    private String ext;
    private String payWay;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String skuId;

    public String getAmount() {
        return amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomData() {
        return customData;
    }

    public String getExt() {
        return ext;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSkuId() {
        return skuId;
    }

    /**
     * Setters only store the value; none of them checks for null or empty input, so a field never
     * set is simply left null.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }
}
