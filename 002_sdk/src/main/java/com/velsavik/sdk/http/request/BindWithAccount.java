package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class BindWithAccount extends GoatReqBody {

    @c_2(value = "type")
    public String type = "common";

    @c_2(value = "username")
    public String username;

    @c_2(value = "password")
    public String password;

    @c_2(value = "captcha")
    public String captcha;

    public BindWithAccount( String username, String password, String emailCode) {
        this.username = username;
        this.password = password;
        this.captcha = emailCode;

    }
}
