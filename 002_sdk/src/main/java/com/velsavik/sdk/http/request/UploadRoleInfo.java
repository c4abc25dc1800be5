package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class UploadRoleInfo extends GoatReqBody {

    @c_2(value = "sId")
    public String serverId;

    @c_2(value = "sName")
    public String serverName;

    @c_2(value = "rId")
    public String roleId;

    @c_2(value = "rName")
    public String roleName;

    public UploadRoleInfo(String serverId, String serverName, String roleId, String roleName) {

        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
    }
}
