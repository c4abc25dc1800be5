package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class LoginWithBindThird extends GoatReqBody {

    @c_2(value = "type")
    public String type;

    @c_2(value = "open_user_info")
    public String openUserInfo;

    public LoginWithBindThird(String type, String openUserInfo) {

        this.type = type;
        this.openUserInfo = openUserInfo;

    }
}
