/*
 * Role and server fields a game attaches to an event it logs. SDKTrackManager flattens the public
 * fields into the event's parameters; EfunSdk reads them one by one.
 */
package com.velsavik.sdk.bean;

public class GoatEventParams {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public int roleLevel;

    public GoatEventParams() {
    }
}
