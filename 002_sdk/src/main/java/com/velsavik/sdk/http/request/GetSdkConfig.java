/*
 * Request body that fetches the SDK configuration for one game key, sent as "gameKey".
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class GetSdkConfig extends GoatReqBody {

    @SerializedName(value = "gameKey")
    public String gameKey;

    public GetSdkConfig(String gameKey) {
        this.gameKey = gameKey;
    }
}
