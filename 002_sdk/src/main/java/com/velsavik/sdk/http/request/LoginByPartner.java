package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class LoginByPartner extends GoatReqBody {

    @c_2(value = "login_type")
    public String loginType;

    public String parameters;

}
