/*
 * Request body that updates the user's avatar and nickname, sent as "avatar" and "nickname";
 * neither value is checked.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class UpdateUserInfo extends GoatReqBody {

    @SerializedName(value = "avatar")
    public String avatar;

    @SerializedName(value = "nickname")
    public String nickname;

    public UpdateUserInfo(String avatar, String nickname) {

        this.avatar = avatar;
        this.nickname = nickname;
    }
}
