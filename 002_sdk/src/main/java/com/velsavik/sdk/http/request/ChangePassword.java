/*
 * Request body carrying the current password and the new one, serialized by Gson under the keys
 * "password" and "newPassword".
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class ChangePassword extends GoatReqBody {

    @SerializedName(value = "password")
    public String password;

    @SerializedName(value = "newPassword")
    public String newPassword;

    public ChangePassword(String password, String newPassword) {

        this.password = password;
        this.newPassword = newPassword;
    }
}
