/*
 * Request body registering a Firebase messaging token for one user, server and role.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class UploadFirebaseToken extends GoatReqBody {

    @SerializedName(value = "userId")
    public String userId;

    @SerializedName(value = "token")
    public String firebaseToken;

    @SerializedName(value = "role_id")
    public String roleId;

    @SerializedName(value = "server_id")
    public String serverId;

    /**
     * The parameters run userId, serverId, roleId, token, which is not the field order, so callers
     * must follow this signature; the token is sent under the key "token".
     */
    public UploadFirebaseToken(String userId, String serverId, String roleId, String firebaseToken) {

        this.userId = userId;
        this.firebaseToken = firebaseToken;
        this.roleId = roleId;
        this.serverId = serverId;
    }
}
