package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class SendGuardCode extends GoatReqBody {

    @c_2(value = "username")
    public String email;

    @c_2(value = "type")
    public String type;

    public SendGuardCode(String email, String type) {

        this.email = email;
        this.type = type;
    }
}
