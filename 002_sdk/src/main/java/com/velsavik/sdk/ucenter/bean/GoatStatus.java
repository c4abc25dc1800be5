/*
 * Status holder with an "is_goat" flag, two user id strings and a plain token string.
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

public class GoatStatus {
    /**
     * 是否 Goat
     */
    @SerializedName("is_goat")
    public boolean isGoat;

    /**
     * Goat 用户 id
     */
    @SerializedName("goat_user_id")
    public String goatUserId;

    /**
     * Efun 用户 id
     */
    @SerializedName("efun_user_id")
    public String efunUserId;
    public String token;
}
