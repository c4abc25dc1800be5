/*
 * Gson-mapped holder for avatar, email and nickname under matching JSON keys.
 */
package com.velsavik.sdk.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GoatUserInfo {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("email")
    public String email;
    @SerializedName("nickname")
    public String nickname;

    public GoatUserInfo() {
    }

    /**
     * Only email is checked; null or empty fails.
     */
    public boolean valid() {
        return !TextUtils.isEmpty(this.email);
    }
}
