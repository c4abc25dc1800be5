package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class GetAnnouncementList extends GoatReqBody {

    @c_2(value = "server_id")
    public String serverId;

    @c_2(value = "per_page")
    public int pageSize;

    @c_2(value = "page")
    public int pageIndex;


    public GetAnnouncementList(String serverId) {
        this.serverId = serverId;
    }

    public GetAnnouncementList(String serverId, int pageSize, int pageIndex) {
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.serverId = serverId;
    }
}
