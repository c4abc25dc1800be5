/*
 * Runs a login for an activity, then a profile request, and delivers the open id plus a user-info
 * object through SignInCallback. It also fetches business ids and a business token for the current
 * access token. login registers its result handler on a callback manager that is created once and
 * kept for the singleton's lifetime. The host activity must forward its results through
 * onActivityResult, which feeds that same manager, or the handler never fires. Every outcome
 * arrives asynchronously through the two callback interfaces.
 */
package com.velsavik.sdk.facebook.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookSignIn {

    private volatile static FacebookSignIn instance;

    private CallbackManager callbackManager;

    private FacebookSignIn() {

    }

    private CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    public static FacebookSignIn getInstance() {
        if (instance == null) {
            instance = new FacebookSignIn();
        }
        return instance;
    }

    /**
     * signInCallback.onSuccess is never called from the login result itself. It is called only
     * from the completion of the follow-up profile request, so a successful login costs one extra
     * request before the caller hears back.
     */
    public void login(Activity activity, String appId, final SignInCallback signInCallback) {
        // 初始化SDK
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId);
        }

        LoginManager.getInstance().logOut(); // 登出
        // callbacks registration
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            // Cancellation is reported through onFailure with the fixed message "Cancel", the same
            // method that receives error messages.
            @Override
            public void onCancel() {
                // 取消
                signInCallback.onFailure("Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                // 出错了
                signInCallback.onFailure(error.getMessage());
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // 直接就是一个AccessToken对象，可以获取token、用户id等
                final JsonObject openUserInfo = new JsonObject();
                // openId is taken from the login result before the profile request, so it is
                // available even if the profile object comes back null.
                final AccessToken accessToken = loginResult.getAccessToken();
                final String openId = accessToken.getUserId();

                Bundle bundle = new Bundle();
                bundle.putString("fields", "id,name,email,gender,picture");
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null profile object still leads to onSuccess, with the open id and an
                        // empty user-info object, so a failed profile request never becomes a
                        // login failure.
                        if (object != null) {
                            String name = object.optString("name", "");
                            String email = object.optString("email", "");

                            // avatarUrl stays empty unless the response has picture.data.url. For
                            // {"picture":{"data":{"url":"u"}}} it becomes "u".
                            String avatarUrl = "";
                            JSONObject picture = object.optJSONObject("picture");
                            if (picture != null) {
                                JSONObject data = picture.optJSONObject("data");
                                if (data != null) {
                                    avatarUrl = data.optString("url");
                                }
                            }

                            // The keys token, nick, avatar and email are what callers read back.
                            // name and email default to "" when absent from the response.
                            openUserInfo.addProperty("token", accessToken.getToken());
                            openUserInfo.addProperty("nick", name);
                            openUserInfo.addProperty("avatar", avatarUrl);
                            openUserInfo.addProperty("email", email);
                            signInCallback.onSuccess(openId, openUserInfo);
                        } else {
                            signInCallback.onSuccess(openId, openUserInfo);
                        }
                    }
                });
                // The fields bundle is attached before request.executeAsync() runs, so the request
                // carries the field list.
                request.setParameters(bundle);
                request.executeAsync();

            }

        });

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // Only the public_profile and email permissions are asked for.
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }


    /**
     * 要添加到接收登录结果的Activity中
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager is created here if login has not run yet, and login then reuses the same
        // one.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a comma-separated list of id_appId pairs from the current token's business ids,
     * asking for up to 300 entries. With no token it fails at once. An empty or missing data array
     * succeeds with "" rather than failing.
     */
    public void requestBusinessId(Activity activity, final FetchAppsCallback callback) {
        // 当前的访问令牌
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle bundle = new Bundle();
        bundle.putString("limit", "300");
        if (accessToken != null) {
            GraphRequest request = new GraphRequest(accessToken, "/me/ids_for_business", bundle, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.d("plugin-facebook", "requestBusinessId:" + response.toString());

                    try {
                        // A null response.getError() is treated as success. Any non-null value
                        // goes to onFailure with a fixed message.
                        if (response.getError() == null) {
                            JSONArray dataArray = response.getJSONObject().optJSONArray("data");
                            if (dataArray == null || dataArray.length() == 0) {
                                if (callback != null) {
                                    Log.w("plugin-facebook", "requestBusinessId is empty");
                                    Log.w("plugin-facebook", "检查FB后台配置：商务管理分组");
                                    callback.onSuccess("");
                                }
                                return;
                            }

                            StringBuilder businessId = new StringBuilder();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.optJSONObject(i);
                                String id = object.optString("id", "");
                                // Entries without an id, or without app.id, are skipped rather
                                // than failing the whole list.
                                if (TextUtils.isEmpty(id)) {
                                    continue;
                                }
                                String appId = object.optJSONObject("app") == null ? "" : object.optJSONObject("app").optString("id", "");
                                if (TextUtils.isEmpty(appId)) {
                                    continue;
                                }
                                // Entries {id:"1",app:{id:"9"}} and {id:"2",app:{id:"8"}} build
                                // "1_9,2_8,". The trailing comma is cut below to give "1_9,2_8".
                                businessId.append(id + "_" + appId + ",");
                            }
                            // 没有有效条目时返回空串
                            int end = businessId.lastIndexOf(",");
                            // If every entry was skipped, lastIndexOf returns -1 and the result is
                            // "".
                            String codedStr = end < 0 ? "" : businessId.substring(0, end);
                            if (callback != null) {
                                callback.onSuccess(codedStr);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("Request Business failure");
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while parsing is only printed, and neither callback
                        // method runs.
                        e.printStackTrace();
                    }
                }
            }
            );
            request.executeAsync();
        } else {
            if (callback != null) {
                callback.onFailure("Facebook Access Token is empty");
            }
        }
    }

    /**
     * Adds businessToken to the given user-info, then reports onSuccess with the same openId
     * whether or not a token was found. With no current access token it skips the request and
     * reports success straight away. The key is set to "" when the response object lacks it, and
     * left unset when response.getJSONObject() is null.
     */
    public void requestBusinessToken(Activity activity, final String openId, final JsonObject openUserInfo, final SignInCallback signInCallback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    Log.d("plugin-facebook", "token_for_business:" + response.toString());
                    JSONObject jsonObject = response.getJSONObject();
                    if (jsonObject != null) {
                        String businessToken = jsonObject.optString("token_for_business", "");
                        openUserInfo.addProperty("businessToken", businessToken);
                    }
                    if (signInCallback != null) {
                        signInCallback.onSuccess(openId, openUserInfo);
                    }
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("fields", "token_for_business");
            request.setParameters(bundle);
            request.executeAsync();
        } else {
            if (signInCallback != null) {
                signInCallback.onSuccess(openId, openUserInfo);
            }
        }
    }


    /**
     * openUserInfo may lack any of its keys, because success is reported even when profile or
     * token data is missing.
     */
    public interface SignInCallback {

        void onSuccess(String openId, JsonObject openUserInfo);

        void onFailure(String message);

    }

    /**
     * businessId is "" both when the list is empty and when every entry was skipped.
     */
    public interface FetchAppsCallback {

        void onSuccess(String businessId);

        void onFailure(String message);

    }

}
