/*
 * Request body asking for an IM user signature; the constructor fills in the user id itself from
 * the currently logged-in user.
 */
package com.velsavik.sdk.http.request;

import android.content.Context;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.google.gson.annotations.SerializedName;

public class GenerateImUserSig extends GoatReqBody {

    @SerializedName(value = "im_version")
    public String sdkVersion;

    @SerializedName(value = "user_id")
    public String userId;

    public GenerateImUserSig(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        // Needs the application context held by LifecycleCallback and a logged-in user, since
        // getUserId is called directly on the AuthManager result.
        Context context = LifecycleCallback.CREATE.getApplicationContext();
        this.userId = AuthManager.currentLoginUser(context).getUserId();
    }
}
