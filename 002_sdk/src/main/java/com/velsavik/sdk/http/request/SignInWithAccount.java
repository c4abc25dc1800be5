package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class SignInWithAccount extends GoatReqBody {

    @c_2(value = "username")
    public String username;

    @c_2(value = "password")
    public String password;

    public SignInWithAccount(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
