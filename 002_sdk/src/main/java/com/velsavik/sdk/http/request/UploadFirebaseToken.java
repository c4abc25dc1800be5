package com.velsavik.sdk.http.request;

import com.google.gson.a.c_2;

public class UploadFirebaseToken extends GoatReqBody {

    @c_2(value = "userId")
    public String userId;

    @c_2(value = "token")
    public String firebaseToken;

    @c_2(value = "role_id")
    public String roleId;

    @c_2(value = "server_id")
    public String serverId;

    public UploadFirebaseToken(String userId, String serverId, String roleId, String firebaseToken) {

        this.userId = userId;
        this.firebaseToken = firebaseToken;
        this.roleId = roleId;
        this.serverId = serverId;
    }
}
