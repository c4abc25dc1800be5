package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class UploadLogs extends GoatReqBody {

    @c_2(value = "logs")
    public String logs;

    public UploadLogs(String logs) {
        this.logs = logs;
    }
}
