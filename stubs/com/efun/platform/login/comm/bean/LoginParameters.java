/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): the result of a sign-in. Code "1000" or "1006" is a signed-in account; any other code
 * is a failure with its message.
 */
package com.efun.platform.login.comm.bean;

public class LoginParameters {

    private String code;
    private String message;
    private String sign;
    private long timestamp;
    private long userId;
    private String loginType;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
