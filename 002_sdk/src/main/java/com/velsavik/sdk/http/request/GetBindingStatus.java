/*
 * Request body asking for the binding status of a third-party identity, given its type and its
 * user info string under "type" and "open_user_info".
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class GetBindingStatus extends GoatReqBody {

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "open_user_info")
    public String openUserInfo;

    public GetBindingStatus(String type, String openUserInfo) {

        this.type = type;
        this.openUserInfo = openUserInfo;
    }
}
