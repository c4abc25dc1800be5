/*
 * Request body carrying a username and password under the keys "username" and "password"; the
 * constructor only stores them.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class LoginForWam extends GoatReqBody {

    @SerializedName(value = "username")
    public String username;

    @SerializedName(value = "password")
    public String password;

    public LoginForWam(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
