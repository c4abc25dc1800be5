/*
 * Holds two flags, "bind" and "is_current_user", as public booleans.
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

public class BindStatus {

    /**
     * 是否绑定
     */
    @SerializedName("bind")
    public boolean isBind;

    @SerializedName("is_current_user")
    public boolean isCurrentUser;

}
