/*
 * Status holder with an "is_goat" flag, two user id strings and a plain token string.
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.a.c_2;

public class GoatStatus {
    /**
     * 是否 Goat
     */
    @c_2("is_goat")
    public boolean isGoat;

    /**
     * Goat 用户 id
     */
    @c_2("goat_user_id")
    public String goatUserId;

    /**
     * Efun 用户 id
     */
    @c_2("efun_user_id")
    public String efunUserId;
    public String token;
}
