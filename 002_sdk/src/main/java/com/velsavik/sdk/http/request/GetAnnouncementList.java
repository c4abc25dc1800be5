/*
 * Request body for a page of announcements for one server, with page size and page number sent as
 * "per_page" and "page".
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class GetAnnouncementList extends GoatReqBody {

    @SerializedName(value = "server_id")
    public String serverId;

    @SerializedName(value = "per_page")
    public int pageSize;

    @SerializedName(value = "page")
    public int pageIndex;


    /**
     * pageSize and pageIndex stay 0 here, and being int fields they are still sent, with the value
     * 0.
     */
    public GetAnnouncementList(String serverId) {
        this.serverId = serverId;
    }

    public GetAnnouncementList(String serverId, int pageSize, int pageIndex) {
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.serverId = serverId;
    }
}
