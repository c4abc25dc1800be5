/*
 * Handles Facebook sign-in, account binding, link and photo sharing, and game-request invites
 * through one singleton. init sets up the Facebook SDK when needed and creates the CallbackManager
 * that the login manager and every dialog register with. The hosting activity must forward
 * onActivityResult here so those callbacks fire. login stores the caller's listener and action,
 * logs out and starts the permission flow. On success it fetches the Graph profile and passes
 * token and profile to ApiFacade. Share and invite outcomes go to CallbackDispatcher instead of
 * the listener.
 */
package com.velsavik.sdk.social;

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
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.GuestLoginCallback;
import com.velsavik.sdk.user.callback.ResponseListener;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ResUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * Created in init and shared by the login, share and invite callbacks. onActivityResult
     * ignores results while it is null.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * These hold the listener and action of the most recent login call. A later login replaces
     * them, so results from an earlier flow reach the newer listener.
     */
    private ResponseListener listener;
    /**
     * init sets this even when initSdk returned early for a missing app id. While it is false,
     * login returns without invoking any callback.
     */
    private boolean initialized;
    private FacebookAction action;

    public static FacebookHelper getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        // If the SDK was already initialised elsewhere, only a log line is written and the
        // existing app id stays in use.
        if (!FacebookSdk.isInitialized()) {
            initSdk(context);
        } else {
            Logger.error("FacebookHelper init onInitialized: " + FacebookSdk.isInitialized());
        }

        callbackManager = CallbackManager.Factory.create();
        initialized = true;
    }

    private void initSdk(Context context) {
        // The app id comes from the "goat_facebook_app_id" string resource. If it is empty the SDK
        // is left uninitialised, yet init still creates the CallbackManager and sets initialized.
        String applicationId = ResUtils.getString(context, "goat_facebook_app_id");
        if (TextUtils.isEmpty(applicationId)) {
            Logger.error("Facebook init is failure because applicationId is null");
            return;
        }
        FacebookSdk.setApplicationId(applicationId);
        FacebookSdk.sdkInitialize(context);
    }

    public void login(Activity activity, FacebookAction action, ResponseListener listener) {
        if (!initialized) return;

        this.listener = listener;
        this.action = action;

        // Logging out first clears the current Facebook access token, so the flow below yields a
        // fresh token instead of reusing the old one.
        logout();

        // loginCallback is registered again on every login, which keeps it bound to the current
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        // NATIVE_WITH_FALLBACK tries the installed Facebook app first and then a web dialog. Only
        // public_profile and email are requested, which covers the Graph fields read in
        // fetchProfile.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                .logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void bindAccount(Activity activity, ResponseListener loginCallback) {
        login(activity, FacebookAction.BINDING, loginCallback);
    }

    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            onLoginResult(loginResult);
        }

        public void onLoginResult(LoginResult loginResult) {
            FacebookHelper.this.onLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
            Logger.info("facebook gtLogin onCancel");
            // Cancel and error both report code -1 to the listener stored by the last login call.
            listener.onError(-1, "facebook login cancel");
        }

        @Override
        public void onError(FacebookException error) {
            Logger.error("facebook gtLogin onError: " + error.getMessage(), error);
            // An error without a message gets fixed fallback text, so the listener never receives
            // an empty description.
            if (TextUtils.isEmpty(error.getMessage())) {
                listener.onError(-1, "facebook login onError");
            } else {
                listener.onError(-1, error.getMessage());
            }
        }
    };

    private void onLoginResult(LoginResult loginResult) {
        fetchProfile(loginResult.getAccessToken());
    }

    private void fetchProfile(final AccessToken token) {
        Bundle params = new Bundle();
        // These are the fields asked of the /me request. The picture arrives nested as
        // picture.data.url and is unwrapped below.
        params.putString("fields", "id,name,email,gender,picture");

        GraphRequest request = GraphRequest.newMeRequest(token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        if (jsonObject != null) {
                            try {
                                String nick = jsonObject.optString("name", "");
                                String email = jsonObject.optString("email", "");

                                // The avatar stays "" if either the picture or the data level is
                                // absent.
                                String avatar = "";
                                JSONObject objPicture = jsonObject.optJSONObject("picture");
                                if (objPicture != null) {
                                    JSONObject objData = objPicture.optJSONObject("data");
                                    if (objData != null) {
                                        avatar = objData.optString("url");
                                    }
                                }
                                // The Facebook user id serves as openId. For a user who hides
                                // email and picture, the payload looks like
                                // {"token":"…","nick":"Ann","avatar":"","email":""}.
                                String openId = token.getUserId();
                                JSONObject jsonObjectParams = new JSONObject();
                                jsonObjectParams.put("token", token.getToken());
                                jsonObjectParams.put("nick", nick);
                                jsonObjectParams.put("avatar", avatar);
                                jsonObjectParams.put("email", email);

                                if (listener instanceof GuestLoginCallback) {
                                    Logger.debug("innerCallback instanceof SocialLoginCallback is true");
                                }

                                // LOGIN signs in through loginWithParams. Any other action goes to
                                // resetPassword with the same payload, but with the openId and
                                // JSON arguments in swapped order. In both cases the openId is
                                // stored in UserSessionStore after the request is sent.
                                if (FacebookAction.LOGIN == action) {
                                    ApiFacade.loginWithParams(openId, jsonObjectParams.toString(), "facebook", listener);

                                    UserSessionStore.getInstance().setFbOpenId(openId);
                                } else {
                                    ApiFacade.resetPassword(jsonObjectParams.toString(), openId, "facebook", listener);
                                    UserSessionStore.getInstance().setFbOpenId(openId);
                                }

                            } catch (JSONException e) {
                                Logger.error("facebook login  parse: " + e.getMessage(), e);
                                listener.onError(-1, "facebook parse failure");
                            }

                        } else {
                            // A null graph object, for example from a failed request, is reported
                            // as a profile-fetch failure.
                            listener.onError(-1, "facebook get user info failure");
                        }
                    }
                });
        request.setParameters(params);
        request.executeAsync();
    }

    public void shareLink(Activity activity, String url) {
        // Each share builds a new dialog tied to the given activity and registers shareCallback on
        // the shared callbackManager.
        this.shareDialog = new ShareDialog(activity);
        this.shareDialog.registerCallback(callbackManager, shareCallback);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        // If the dialog cannot present this content type, failure is reported at once and no
        // dialog opens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        } else {
            CallbackDispatcher.getInstance().onShareFailure(-1, "can not share");
        }
    }

    public void sharePhoto(Activity activity, Bitmap bitmap) {
        this.shareDialog = new ShareDialog(activity);
        this.shareDialog.registerCallback(callbackManager, shareCallback);

        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(content);
        } else {
            CallbackDispatcher.getInstance().onShareFailure(-1, "can not share");
        }
    }

    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result shareResult) {
            onShareResult(shareResult);
        }

        public void onShareResult(Sharer.Result shareResult) {
            // When the result carries no post id, a fixed success text is passed in its place.
            CallbackDispatcher.getInstance().onShareSuccess(shareResult.getPostId() == null ? "facebook share onSuccess" : shareResult.getPostId());
        }

        @Override
        public void onCancel() {
            Logger.error("facebook share onCancel");
            CallbackDispatcher.getInstance().onShareFailure(-1, "share cancel");
        }

        @Override
        public void onError(FacebookException e) {
            Logger.error("facebook share onError: " + e.getMessage(), e);
            CallbackDispatcher.getInstance().onShareFailure(-1, e.getMessage());
        }
    };

    public void sendGameRequest(Activity activity, String message) {
        GameRequestDialog dialog = new GameRequestDialog(activity);
        // The invite outcome reaches CallbackDispatcher, either as onInviteSuccess with the
        // recipient ids or as onInviteFailure with -1.
        dialog.registerCallback(callbackManager, gameRequestCallback);

        GameRequestContent content = new GameRequestContent.Builder().setMessage(message).build();
        dialog.show(content);
    }

    private FacebookCallback<GameRequestDialog.Result> gameRequestCallback = new FacebookCallback<GameRequestDialog.Result>() {
        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            onGameRequestResult(result);
        }

        public void onGameRequestResult(GameRequestDialog.Result result) {
            Logger.info("GameRequestDialog.Result RequestId: " + result.getRequestId());
            Logger.info("GameRequestDialog.Result RequestRecipients: " + result.getRequestRecipients());

            CallbackDispatcher.getInstance().onInviteSuccess(result.getRequestRecipients());
        }

        @Override
        public void onCancel() {
            CallbackDispatcher.getInstance().onInviteFailure(-1, "invite cancel");
        }

        @Override
        public void onError(FacebookException e) {
            CallbackDispatcher.getInstance().onInviteFailure(-1, e.getMessage());
        }
    };

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (callbackManager != null) {
            Logger.debug("facebook mCallbackManager onActivityResult requestCode: " + requestCode + " //resultCode" + resultCode);
            boolean result = callbackManager.onActivityResult(requestCode, resultCode, data);
            // A false result means no registered callback handled this request code. Only for the
            // login request code is the stored login listener told; unhandled share and invite
            // results are just logged.
            if (!result) {
                Logger.error("facebook mCallbackManager onActivityResult failure");
                // 64206: Facebook 登录界面的请求码
                if (64206 == requestCode) {
                    if (listener != null) {
                        listener.onError(-1,  "Activity.RESULT_OK not ok");
                    }
                }
            }
        }
    }

    /**
     * LOGIN sends the Facebook profile to loginWithParams, while BINDING sends the same profile to
     * resetPassword in fetchProfile.
     */
    public enum FacebookAction {LOGIN, BINDING}

    private static class InstanceHolder {
        private static final FacebookHelper instance = new FacebookHelper();
    }

}
