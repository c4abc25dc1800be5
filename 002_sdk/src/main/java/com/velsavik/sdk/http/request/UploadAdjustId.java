/*
 * Request body linking a user id to an Adjust id, sent under the keys "userId" and "adjustId".
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class UploadAdjustId extends GoatReqBody {

    @SerializedName(value = "userId")
    public String userId;

    @SerializedName(value = "adjustId")
    public String adjustId;

    public UploadAdjustId(String userId, String adjustId) {

        this.userId = userId;
        this.adjustId = adjustId;
    }
}
