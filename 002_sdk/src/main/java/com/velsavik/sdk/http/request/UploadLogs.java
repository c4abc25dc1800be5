/*
 * Request body carrying a single logs string under the key "logs".
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class UploadLogs extends GoatReqBody {

    @SerializedName(value = "logs")
    public String logs;

    public UploadLogs(String logs) {
        this.logs = logs;
    }
}
