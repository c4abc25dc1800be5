/*
 * Plain holder for the user's avatar, nickname and bound email, each a public string tied to its
 * annotated name.
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.a.c_2;

public class CurrentUserInfo {

    /**
     * 头像
     */
    @c_2("avatar")
    public String avatar;
    /**
     * 用户昵称
     */
    @c_2("nickname")
    public String nickname;
    /**
     * 用户绑定的 Email
     */
    @c_2("email")
    public String email;
}
