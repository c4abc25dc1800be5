/*
 * Partner login body with no constructor; callers assign loginType and parameters directly.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class LoginByPartner extends GoatReqBody {

    @SerializedName(value = "login_type")
    public String loginType;

    public String parameters;

}
