package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class SignInWithThird extends GoatReqBody {

    @c_2(value = "type")
    public String type;

    @c_2(value = "openId")
    public String openId;

    @c_2(value = "openUserInfo")
    public String openUserInfo;

    public SignInWithThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }
}
