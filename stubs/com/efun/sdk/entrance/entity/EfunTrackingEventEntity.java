/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): an event to track, with the role, server and user it belongs to.
 */
package com.efun.sdk.entrance.entity;

public class EfunTrackingEventEntity {

    private final String eventName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private int trackingChannel;
    private String userId;

    private EfunTrackingEventEntity(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public static class TrackingEventBuilder {

        private final EfunTrackingEventEntity entity;

        public TrackingEventBuilder(String eventName) {
            entity = new EfunTrackingEventEntity(eventName);
        }

        public TrackingEventBuilder setRoleInfo(String roleId, String roleName, String roleLevel) {
            entity.roleId = roleId;
            entity.roleName = roleName;
            entity.roleLevel = roleLevel;
            return this;
        }

        public TrackingEventBuilder setServerInfo(String serverId, String serverName) {
            entity.serverId = serverId;
            entity.serverName = serverName;
            return this;
        }

        public TrackingEventBuilder setTrackingChannel(int trackingChannel) {
            entity.trackingChannel = trackingChannel;
            return this;
        }

        public TrackingEventBuilder setUserId(String userId) {
            entity.userId = userId;
            return this;
        }

        public EfunTrackingEventEntity build() {
            return entity;
        }
    }
}
