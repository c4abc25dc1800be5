/*
 * Request body naming one announcement by numeric id within a server, sent under "id" and
 * "server_id".
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class GetAnnouncementDetail extends GoatReqBody {

    @SerializedName(value = "id")
    public int id;

    @SerializedName(value = "server_id")
    public String serverId;

    public GetAnnouncementDetail(String serverId, int id) {

        this.id = id;
        this.serverId = serverId;
    }
}
