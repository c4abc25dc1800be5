/*
 * Holds an array of avatar strings, taken from the name "avatars".
 */
package com.velsavik.sdk.ucenter.bean;

import com.google.gson.a.c_2;

public class AvatarList {
    @c_2("avatars")
    public String[] avatars;
}
