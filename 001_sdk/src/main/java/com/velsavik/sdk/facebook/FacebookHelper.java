/*
 * Wraps the Facebook SDK as a process-wide singleton for login, account binding, link and photo
 * sharing, and game requests. init must run first: it initializes the SDK from a string resource
 * when needed and creates the CallbackManager that the login manager and every dialog register
 * against. The host activity must forward onActivityResult so those registrations receive results.
 * Login keeps the caller's callback and action in fields; the SDK result then flows through
 * loginCallback to a Graph "me" request, whose fields are packed into JSON and sent to GoatApi.
 * Share and invite outcomes go to CallbackManager2 rather than to a per-call callback.
 */
package com.velsavik.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.callback2.ResponseCallback;
import com.velsavik.sdk.callback2.VisitorCallback;
import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.ResUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {



    /**
     * Initialization-on-demand holder: the instance is created on the first getInstance call, and
     * class loading guarantees that happens once without explicit locking.
     */
    private static class InstanceHolder {
        private static final FacebookHelper instance = new FacebookHelper();
    }


    public static FacebookHelper getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Shared by the login manager and by the share and game-request dialogs; it stays null until
     * init, and onActivityResult ignores results while it is null.
     */
    private CallbackManager callbackManager;

    /**
     * Callback of the most recent startLogin; a later login replaces it, so the result of an
     * earlier pending login reaches the newer caller.
     */
    private ResponseCallback callback;

    /**
     * Set by init even when the SDK was not initialized because the app id was empty; startLogin
     * silently returns while this is false.
     */
    private boolean initialized;


    public void init(Context context) {
        // If the SDK is already initialized it is left as is and only logged, but the
        // CallbackManager is still recreated, so a second init detaches dialogs registered against
        // the previous one.
        if (!FacebookSdk.isInitialized()) {
            initSdk(context);
        } else {
            GoatLog.error("FacebookHelper init onInitialized: " + FacebookSdk.isInitialized());
        }
        callbackManager = CallbackManager.Factory.create();
        initialized = true;
    }

    private void initSdk(Context context) {
        // The app id is read from the string resource goat_facebook_app_id; when it is empty the
        // SDK is not initialized, though init still marks the helper initialized.
        String applicationId = ResUtils.getStringValue(context, "goat_facebook_app_id");
        if (TextUtils.isEmpty(applicationId)) {
            GoatLog.error("Facebook init is failure because applicationId is null");
        } else {
            FacebookSdk.setApplicationId(applicationId);
            FacebookSdk.sdkInitialize(context);
        }
    }

    /**
     * Action and callback are stored because the result arrives later through loginCallback and
     * the Graph request, where the action chooses register or bind.
     */
    public void startLogin(Activity activity, LoginAction loginAction, ResponseCallback callback) {
        if (!initialized) return;
        this.callback = callback;
        this.loginAction = loginAction;
        // Logging out first clears the SDK's current token, so each call runs the login flow
        // instead of reusing the previous user's session.
        logout();
        // The login result reaches loginCallback only if the host forwards onActivityResult to
        // this helper.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        // NATIVE_WITH_FALLBACK tries the installed Facebook app and falls back to web login; only
        // public_profile and email are requested, and email can still come back absent.
        LoginManager.getInstance()
                .setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                .logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Binding runs the same flow with action BINDING, which sends the profile to changePassword
     * instead of register.
     */
    public void bind(Activity activity, ResponseCallback visitorCallback) {
        startLogin(activity, LoginAction.BINDING, visitorCallback);
    }


    public enum LoginAction{
        LOGIN, BINDING
    }

    private LoginAction loginAction;

    /**
     * These handlers report through the callback stored by startLogin; every failure carries code
     * -1, and an exception with an empty message is reported with a fixed text.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {


        @Override
        public void onSuccess(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
            GoatLog.info("facebook gtLogin onCancel");
            callback.onError(-1, "facebook login cancel");
        }

        @Override
        public void onError(FacebookException error) {
            GoatLog.errorWithThrowable("facebook gtLogin onError: " + error.getMessage(), error);
            if (TextUtils.isEmpty(error.getMessage())) callback.onError(-1, "facebook login onError");
            else callback.onError(-1, error.getMessage());
        }
    };



    private void handleLoginResult(LoginResult loginResult) {
        requestUserInfo(loginResult.getAccessToken());
    }

    /**
     * Requests id, name, email, gender and picture, but only name, email and the picture url are
     * used; the openId comes from the access token, not from the response.
     */
    private void requestUserInfo(final AccessToken accessToken) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,picture");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                // A null object means the Graph request failed; the GraphResponse is not inspected
                // for details.
                if(jsonObject != null) {
                    try{
                        String name = jsonObject.optString("name", "");  // 用户名
                        String email = jsonObject.optString("email", "");
                        JSONObject picture = jsonObject.optJSONObject("picture");
                        String avatar = "";  // 头像
                        if(picture != null) {
                            JSONObject data = picture.optJSONObject("data");
                            // The url sits at picture.data.url; if either level is missing the
                            // avatar stays an empty string.
                            if(data != null) avatar = data.optString("url");
                        }
                        String openId = accessToken.getUserId();
                        // Server payload with keys token, nick, avatar and email; absent name or
                        // email are sent as empty strings.
                        JSONObject jso = new JSONObject();
                        jso.put("token", accessToken.getToken());
                        jso.put("nick", name);
                        jso.put("avatar", avatar);
                        jso.put("email", email);
                        // Only logs; it has no effect on which API is called.
                        if (callback instanceof VisitorCallback)
                            GoatLog.debug("innerCallback instanceof SocialLoginCallback is true");
                        // LOGIN calls register with the Facebook user id; any other action calls
                        // changePassword with the same payload, note the openId and JSON arguments
                        // are in swapped order. Both branches then store the openId in
                        // UserSessionStore once the API call returns.
                        if (loginAction == LoginAction.LOGIN) {
                            GoatApi.register(openId, jso.toString(), "facebook", callback);
                            UserSessionStore.getInstance().setFbOpenId(openId);

                        } else {
                            GoatApi.changePassword(jso.toString(), openId, "facebook", callback);
                            UserSessionStore.getInstance().setFbOpenId(openId);
                        }
                    }catch (JSONException parseException) {
                        GoatLog.errorWithThrowable("facebook login  parse: " + parseException.getMessage(), parseException);
                        callback.onError(-1, "facebook parse failure");
                    }
                } else {
                    callback.onError(-1, "facebook get user info failure");
                }

            }
        });
        // The fields parameter must be set before executeAsync, otherwise the Graph API returns
        // only its default fields.
        request.setParameters(parameters);  // 设置请求所查询的参数
        request.executeAsync();  // 异步执行请求
    }

    /**
     * Holds the most recent share dialog; each share call replaces it with one bound to the given
     * activity.
     */
    private ShareDialog shareDialog;
    /**
     * Success reports the post id, or a fixed text when the SDK returns none; cancel and error
     * report code -1.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>(){

        @Override
        public void onSuccess(Sharer.Result result) {
            CallbackManager2.getInstance().notifyShareSuccess(result.getPostId() == null? "facebook share onSuccess": result.getPostId());
        }

        @Override
        public void onCancel() {
            GoatLog.error("facebook share onCancel");
            CallbackManager2.getInstance().notifyShareFailure(-1, "share cancel");
        }

        @Override
        public void onError(FacebookException error) {
            GoatLog.errorWithThrowable("facebook share onError: " + error.getMessage(), error);
            CallbackManager2.getInstance().notifyShareFailure(-1, error.getMessage());
        }
    };

    /**
     * init must have created callbackManager before this, since the dialog registers its callback
     * against it.
     */
    public void shareLink(Activity activity, String url) {
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);
        //使用shareLinkBuilder 构建content
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .build();
            // When no dialog can show link content, failure is reported at once with code -1 and
            // nothing is displayed.
            if(ShareDialog.canShow(ShareLinkContent.class)){
                shareDialog.show(shareLinkContent);
            } else {
                CallbackManager2.getInstance().notifyShareFailure(-1, "can not share");
            }

    }

    /**
     * Shares one bitmap as photo content, with the same dialog, callback and fallback as
     * shareLink.
     */
    public void sharePhoto(Activity activity, Bitmap bitmap) {
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);
        SharePhoto sharePhoto = new SharePhoto.Builder() //獲得bitmap
                .setBitmap(bitmap).build();
        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto).build();
        if(ShareDialog.canShow(SharePhotoContent.class)){
            shareDialog.show(photoContent);
        } else {
            CallbackManager2.getInstance().notifyShareFailure(-1, "can not share");
        }
    }


    /**
     * Shows the request dialog directly, with no canShow check; outcomes go to CallbackManager2's
     * invite listeners.
     */
    public void sendGameRequest(Activity activity, String message) {
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, gameRequestCallback);
        GameRequestContent content = new GameRequestContent.Builder()
            .setMessage(message)
            .build();
        gameRequestDialog.show(content);

    }

    private FacebookCallback<GameRequestDialog.Result> gameRequestCallback = new FacebookCallback<GameRequestDialog.Result>() {
        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            GoatLog.info("GameRequestDialog.Result RequestId: " + result.getRequestId());
            GoatLog.info("GameRequestDialog.Result RequestRecipients: " + result.getRequestRecipients());
            // Recipients are passed on as the SDK's list of recipient ids.
            CallbackManager2.getInstance().notifyInviteSuccess(result.getRequestRecipients());
        }

        @Override
        public void onCancel() {
            CallbackManager2.getInstance().notifyInviteFailure(-1, "invite cancel");
        }

        @Override
        public void onError(FacebookException error) {
            // The exception message is passed through unchanged and may be null.
            CallbackManager2.getInstance().notifyInviteFailure(-1, error.getMessage());
        }
    };


    /**
     * Clears the SDK's current login; startLogin also calls this before every login.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Must be called from the host activity's onActivityResult so that login, share and
     * game-request results reach the callbacks above.
     */
    public void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {

        if(callbackManager != null) {
            GoatLog.debug("facebook mCallbackManager onActivityResult requestCode: " + requestCode +" //resultCode"+resultCode);
            // onActivityResult returns false when nothing is registered for this request code.
            if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
                GoatLog.error("facebook mCallbackManager onActivityResult failure");
                // 64206 is the Facebook login request code
                if (64206 == requestCode && callback != null) {
                    callback.onError(-1, "Activity.RESULT_OK not ok");
                }

            }
        }
    }
}
