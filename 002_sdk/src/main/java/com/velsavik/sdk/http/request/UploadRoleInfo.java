/*
 * Request body reporting a player's server and role. The fields go out under the short keys "sId",
 * "sName", "rId" and "rName", so renaming the Java fields leaves the JSON unchanged.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class UploadRoleInfo extends GoatReqBody {

    @SerializedName(value = "sId")
    public String serverId;

    @SerializedName(value = "sName")
    public String serverName;

    @SerializedName(value = "rId")
    public String roleId;

    @SerializedName(value = "rName")
    public String roleName;

    public UploadRoleInfo(String serverId, String serverName, String roleId, String roleName) {

        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
    }
}
