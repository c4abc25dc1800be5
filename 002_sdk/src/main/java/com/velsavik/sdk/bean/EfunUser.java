/*
 * The Efun account a GoatUser carries on the Efun branch, filled from the Efun login result
 * (by EfunSdk, or by Gson from the member center's user).
 */
package com.velsavik.sdk.bean;

public class EfunUser {

    public String sign;

    public long timestamp;

    public long userId;

    public String loginType;
}
