/*
 * Holds an array of avatar strings, taken from the name "avatars".
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.annotations.SerializedName;

public class AvatarList {
    @SerializedName("avatars")
    public String[] avatars;
}
