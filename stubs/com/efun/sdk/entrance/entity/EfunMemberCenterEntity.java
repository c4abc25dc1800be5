/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): what the member center shows (user, role, server, role photo) and whom it reports to.
 */
package com.efun.sdk.entrance.entity;

import android.graphics.Bitmap;

import com.efun.sdk.callback.EfunMemberCenterCallback;

public class EfunMemberCenterEntity {

    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String serverId;
    private String serverName;
    private Bitmap rolePhoto;
    private EfunMemberCenterCallback callback;

    public EfunMemberCenterCallback getCallback() {
        return callback;
    }

    public static class MemberCenterBuilder {

        private final EfunMemberCenterEntity entity = new EfunMemberCenterEntity();

        public MemberCenterBuilder setUserId(String userId) {
            entity.userId = userId;
            return this;
        }

        public MemberCenterBuilder setRoleInfo(String roleId, String roleName, String roleLevel, String vipLevel) {
            entity.roleId = roleId;
            entity.roleName = roleName;
            entity.roleLevel = roleLevel;
            entity.vipLevel = vipLevel;
            return this;
        }

        public MemberCenterBuilder setServerInfo(String serverId, String serverName) {
            entity.serverId = serverId;
            entity.serverName = serverName;
            return this;
        }

        public MemberCenterBuilder setRolePhoto(Bitmap rolePhoto) {
            entity.rolePhoto = rolePhoto;
            return this;
        }

        public MemberCenterBuilder setCenterCallback(EfunMemberCenterCallback callback) {
            entity.callback = callback;
            return this;
        }

        public EfunMemberCenterEntity build() {
            return entity;
        }
    }
}
