package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class GetAnnouncementDetail extends GoatReqBody {

    @c_2(value = "id")
    public int id;

    @c_2(value = "server_id")
    public String serverId;

    public GetAnnouncementDetail(String serverId, int id) {

        this.id = id;
        this.serverId = serverId;
    }
}
