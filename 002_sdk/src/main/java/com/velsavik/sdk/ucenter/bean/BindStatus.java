/*
 * Holds two flags, "bind" and "is_current_user", as public booleans.
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.a.c_2;

public class BindStatus {

    /**
     * 是否绑定
     */
    @c_2("bind")
    public boolean isBind;

    @c_2("is_current_user")
    public boolean isCurrentUser;

}
