/*
 * Request body reporting that a notification was opened, with its token, message id, date and OS
 * name. date is a plain String, so its format is whatever the caller passes in.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class ReportOpenNotification extends GoatReqBody {

    @SerializedName(value = "token")
    public String token;

    @SerializedName(value = "message_id")
    public String messageId;

    @SerializedName(value = "date")
    public String date;

    @SerializedName(value = "os_name")
    public String osName;

    public ReportOpenNotification(String token, String messageId, String date, String osName) {

        this.token = token;
        this.messageId = messageId;
        this.date = date;
        this.osName = osName;

    }
}
