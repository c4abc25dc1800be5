/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): a role entering a server.
 */
package com.efun.sdk.entrance.entity;

public class EfunRoleEntity {

    private final String userId;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;

    public EfunRoleEntity(String userId, String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        this.userId = userId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }
}
