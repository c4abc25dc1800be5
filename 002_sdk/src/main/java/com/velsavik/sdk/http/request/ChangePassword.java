package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class ChangePassword extends GoatReqBody {

    @c_2(value = "password")
    public String password;

    @c_2(value = "newPassword")
    public String newPassword;

    public ChangePassword(String password, String newPassword) {

        this.password = password;
        this.newPassword = newPassword;
    }
}
