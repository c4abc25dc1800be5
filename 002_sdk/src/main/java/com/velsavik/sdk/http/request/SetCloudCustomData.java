package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class SetCloudCustomData extends GoatReqBody {

    @c_2(value = "info")
    public String customInfo;

    public SetCloudCustomData(String customInfo) {
        this.customInfo = customInfo;
    }
}
