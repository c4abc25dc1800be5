/*
 * Request body for binding an account by username, password and an emailed code, written by Gson
 * under the annotated keys.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class BindWithAccount extends GoatReqBody {

    /**
     * Starts as "common" and no constructor argument changes it.
     */
    @SerializedName(value = "type")
    public String type = "common";

    @SerializedName(value = "username")
    public String username;

    @SerializedName(value = "password")
    public String password;

    @SerializedName(value = "captcha")
    public String captcha;

    public BindWithAccount( String username, String password, String emailCode) {
        this.username = username;
        this.password = password;
        // The emailed code is sent under the "captcha" key, not under its own name.
        this.captcha = emailCode;

    }
}
