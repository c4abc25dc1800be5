/*
 * Request body asking for a guard code to be sent; the email field is sent under the "username"
 * key.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class SendGuardCode extends GoatReqBody {

    @SerializedName(value = "username")
    public String email;

    @SerializedName(value = "type")
    public String type;

    public SendGuardCode(String email, String type) {

        this.email = email;
        this.type = type;
    }
}
