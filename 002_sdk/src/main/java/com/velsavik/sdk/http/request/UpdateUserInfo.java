package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class UpdateUserInfo extends GoatReqBody {

    @c_2(value = "avatar")
    public String avatar;

    @c_2(value = "nickname")
    public String nickname;

    public UpdateUserInfo(String avatar, String nickname) {

        this.avatar = avatar;
        this.nickname = nickname;
    }
}
