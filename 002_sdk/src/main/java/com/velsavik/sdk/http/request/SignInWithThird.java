/*
 * Sign-in request body for a third-party identity made of a type, an open id and user info. It
 * uses the camelCase keys "openId" and "openUserInfo", the same keys OnlyBindThird uses.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class SignInWithThird extends GoatReqBody {

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "openId")
    public String openId;

    @SerializedName(value = "openUserInfo")
    public String openUserInfo;

    public SignInWithThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }
}
