/*
 * Holds one signed-in user. create sets the profile fields and the create, reset and bound flags;
 * setData stores the raw reply object, and the timestamp and sign are set separately. Apart from
 * isBound and getData, the values can be read only through toString, which leaves out avatar,
 * token, timestamp, sign and data.
 */
package com.velsavik.sdk.entity;

import org.json.JSONObject;

/**
 * The signed-in user handed to the game's login, register and bind callbacks. Built by
 * UserSessionStore.parseUserEntity from the "data" object of the server's reply, which is also
 * kept whole in data.
 */
public class GoatUserEntity {
    private String nick;
    private String username;
    private String userId;
    private String email;
    private String avatar;
    private boolean create;
    private boolean reset;
    private boolean bound;
    private String token;
    private String userType;
    private int aliasId;
    private String timestamp;
    private String sign;
    private JSONObject data;

    /**
     * A factory in place of a constructor; timestamp, sign and data stay null until their setters
     * run.
     */
    public static GoatUserEntity create(String nick, String username, String userId, String email, String avatar,
                                        boolean create, boolean reset, boolean bound, String token, String userType, int aliasId) {
        GoatUserEntity user = new GoatUserEntity();
        user.nick = nick;
        user.username = username;
        user.userId = userId;
        user.email = email;
        user.avatar = avatar;
        user.create = create;
        user.reset = reset;
        user.bound = bound;
        user.token = token;
        user.userType = userType;
        user.aliasId = aliasId;
        return user;
    }

    public boolean isBound() {
        return bound;
    }

    public JSONObject getData() {
        // Returns the very object setData stored, not a copy, so changes to it show in this
        // entity.
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "GoatUserEntity{userId='" + userId + "', username='" + username + "', nick='" + nick
                + "', email='" + email + "', userType='" + userType + "', aliasId=" + aliasId
                + ", create=" + create + ", reset=" + reset + ", bound=" + bound + "}";
    }
}
