package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body reporting one ad event. It ties an ad position and an ad id to a request id, the
 * player's server and role, and free-form custom data; every value comes from the constructor.
 */
public class ReportAdBehaviour extends GoatReqBody {

    @SerializedName(value = "ad_position_id")
    public int adPositionId;

    @SerializedName(value = "ad_id")
    public int adId;

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "request_id")
    public String requestId;

    @SerializedName(value = "server_id")
    public String serverId;

    @SerializedName(value = "server_name")
    public String serverName;

    @SerializedName(value = "role_id")
    public String roleId;

    @SerializedName(value = "role_name")
    public String roleName;

    @SerializedName(value = "role_level")
    public int roleLevel;

    @SerializedName(value = "custom_data")
    public String customData;

    /**
     * Arguments are taken by position in field order. With ten parameters, several of them
     * Strings, swapping two neighbours such as serverId and serverName still compiles but sends
     * each value under the other's key.
     */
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
