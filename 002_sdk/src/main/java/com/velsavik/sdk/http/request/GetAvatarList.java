/*
 * Request body for the avatar list at a requested size; the no-argument constructor keeps the 512
 * by 512 defaults.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class GetAvatarList extends GoatReqBody {

    @SerializedName(value = "width")
    public int width = 512;

    @SerializedName(value = "height")
    public int height = 512;

    public GetAvatarList() {

    }

    public GetAvatarList(int width, int height) {

        this.width = width;
        this.height = height;

    }
}
