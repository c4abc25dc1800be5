/*
 * String constants for the account types used at login and at binding; each binding value equals
 * its login counterpart, so email binding uses "common".
 */
package com.velsavik.sdk.entity;

public class GoatUserType {

    public static final String TYPE_LOGIN_ACCOUNT = "common";
    public static final String TYPE_LOGIN_GOOGLE = "google";
    public static final String TYPE_LOGIN_FACEBOOK = "facebook";

    public static final String TYPE_BINGING_EMAIL = "common";
    public static final String TYPE_BINGING_GOOGLE = "google";
    public static final String TYPE_BINGING_FACEBOOK = "facebook";


}
