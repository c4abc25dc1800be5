package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class GetAvatarList extends GoatReqBody {

    @c_2(value = "width")
    public int width = 512;

    @c_2(value = "height")
    public int height = 512;

    public GetAvatarList() {

    }

    public GetAvatarList(int width, int height) {

        this.width = width;
        this.height = height;

    }
}
