package com.velsavik.sdk.http.request;

import android.content.Context;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.google.gson.a.c_2;

public class GenerateImUserSig extends GoatReqBody {

    @c_2(value = "im_version")
    public String sdkVersion;

    @c_2(value = "user_id")
    public String userId;

    public GenerateImUserSig(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        Context context = LifecycleCallback.CREATE.getApplicationContext();
        this.userId = AuthManager.currentLoginUser(context).getUserId();
    }
}
