package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class UploadAdjustId extends GoatReqBody {

    @c_2(value = "userId")
    public String userId;

    @c_2(value = "adjustId")
    public String adjustId;

    public UploadAdjustId(String userId, String adjustId) {

        this.userId = userId;
        this.adjustId = adjustId;
    }
}
