/*
 * Request body holding one access token under the JSON key "token"; getToken hands back that same
 * field unchanged.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class SignInWithAccessToken extends GoatReqBody {

    @SerializedName(value = "token")
    public String token;

    public SignInWithAccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
