/*
 * Plain holder for the user's avatar, nickname and bound email, each a public string tied to its
 * annotated name.
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

public class CurrentUserInfo {

    /**
     * 头像
     */
    @SerializedName("avatar")
    public String avatar;
    /**
     * 用户昵称
     */
    @SerializedName("nickname")
    public String nickname;
    /**
     * 用户绑定的 Email
     */
    @SerializedName("email")
    public String email;
}
