package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class GetSdkConfig extends GoatReqBody {

    @c_2(value = "gameKey")
    public String gameKey;

    public GetSdkConfig(String gameKey) {
        this.gameKey = gameKey;
    }
}
