/*
 * Registered with UserCenter.addUserInfoChangedListener; told the new user info after it changed.
 */
package com.velsavik.sdk.ucenter.listener;

import com.velsavik.sdk.bean.GoatUserInfo;

public interface UserInfoChangedListener {
    void changed(GoatUserInfo userInfo);
}
