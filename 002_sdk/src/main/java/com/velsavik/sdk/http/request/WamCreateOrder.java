/*
 * Order body for the WAM endpoint. It extends WamReqBody, so each instance also carries the device
 * and app fields that its constructor fills. Most fields have fixed defaults, and the caller sets
 * the ids, money type, server code and sku.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class WamCreateOrder extends WamReqBody {

    public String creditId;
    public String ggmid;
    public String moneyType;
    public String orderId;
    public String serverCode;
    /**
     * sku goes out as "goodsId".
     */
    @SerializedName(value = "goodsId")
    public String sku;
    public String userId;
    public String roleId = "";
    public String remark = "";
    public String efunRole = "";
    public String efunLevel = "";
    public String payFrom = "efun";
    public String version = "20130522";
    public String payType = "SDK";
    public String deviceSource = "SDK";
    public String activityCode = "";
    /**
     * The JSON key is "googlepayversion", which differs from the field name.
     */
    @SerializedName(value = "googlepayversion")
    public String googlePlayVersion = "3.11.0-SNAPSHOT";

}
