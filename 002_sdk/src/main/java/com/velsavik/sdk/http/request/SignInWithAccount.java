/*
 * Sign-in request body with username and password under keys of the same names; the constructor
 * only stores the two values.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class SignInWithAccount extends GoatReqBody {

    @SerializedName(value = "username")
    public String username;

    @SerializedName(value = "password")
    public String password;

    public SignInWithAccount(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
