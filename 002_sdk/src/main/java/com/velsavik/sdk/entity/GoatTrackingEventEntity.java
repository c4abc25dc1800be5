package com.velsavik.sdk.entity;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A tracking event from the game. The channels (GOAT, ADJUST, FIREBASE, FACEBOOK, ALL) come as
 * one comma-separated string; the role fields travel to the trackers as the event's Bundle.
 */
public class GoatTrackingEventEntity {
    private String eventName;
    private String[] eventChannel;
    private String roleID;
    private String roleName;
    private int roleLevel;
    private int serverID;
    private String serverName;
    private int moneyNum;
    private long roleCreateTime;
    private String vip;

    public GoatTrackingEventEntity() {
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String[] getEventChannel() {
        return eventChannel;
    }

    /**
     * "ADJUST,FIREBASE" gives {"ADJUST", "FIREBASE"}; null or empty gives no channel.
     */
    public void setEventChannel(String eventChannel) {
        if (TextUtils.isEmpty(eventChannel)) {
            this.eventChannel = null;
            return;
        }
        String[] channels = eventChannel.split(",");
        for (int i = 0; i < channels.length; i++) {
            channels[i] = channels[i].trim();
        }
        this.eventChannel = channels;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * The event's parameters: the role fields, keyed by the names the game sets them with. Text
     * fields that were never set are left out.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        if (roleID != null) bundle.putString("roleID", roleID);
        if (roleName != null) bundle.putString("roleName", roleName);
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("serverID", serverID);
        if (serverName != null) bundle.putString("serverName", serverName);
        bundle.putInt("moneyNum", moneyNum);
        bundle.putLong("roleCreateTime", roleCreateTime);
        if (vip != null) bundle.putString("vip", vip);
        return bundle;
    }
}
