package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class ReportAdBehaviour extends GoatReqBody {

    @c_2(value = "ad_position_id")
    public int adPositionId;

    @c_2(value = "ad_id")
    public int adId;

    @c_2(value = "type")
    public String type;

    @c_2(value = "request_id")
    public String requestId;

    @c_2(value = "server_id")
    public String serverId;

    @c_2(value = "server_name")
    public String serverName;

    @c_2(value = "role_id")
    public String roleId;

    @c_2(value = "role_name")
    public String roleName;

    @c_2(value = "role_level")
    public int roleLevel;

    @c_2(value = "custom_data")
    public String customData;

    public ReportAdBehaviour(int adPositionId, int adId, String type, String requestId, String serverId, String serverName, String roleId, String roleName, int roleLevel, String customData) {

        this.adPositionId = adPositionId;
        this.adId = adId;
        this.type = type;
        this.requestId = requestId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.customData = customData;
    }
}
