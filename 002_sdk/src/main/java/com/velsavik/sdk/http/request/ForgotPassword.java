/*
 * Request body that Gson serializes to JSON under the keys username, password and captcha,
 * together with the payload inherited from GoatReqBody while that is set.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class ForgotPassword extends GoatReqBody {

    @SerializedName(value = "username")
    public String username;

    @SerializedName(value = "password")
    public String password;

    @SerializedName(value = "captcha")
    public String captcha;

    public ForgotPassword(String username, String password, String captcha) {
        this.username = username;
        this.password = password;
        this.captcha = captcha;
    }
}
