package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class ReportOpenNotification extends GoatReqBody {

    @c_2(value = "token")
    public String token;

    @c_2(value = "message_id")
    public String messageId;

    @c_2(value = "date")
    public String date;

    @c_2(value = "os_name")
    public String osName;

    public ReportOpenNotification(String token, String messageId, String date, String osName) {

        this.token = token;
        this.messageId = messageId;
        this.date = date;
        this.osName = osName;

    }
}
