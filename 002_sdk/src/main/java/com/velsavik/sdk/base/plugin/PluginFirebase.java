/*
 * Connects the generic plugin entry points to the Firebase helper classes: startup, Google
 * sign-in, activity results, token fetching, event and revenue tracking, and uploading the push
 * token to the server linked to a user or role. The single instance is built lazily from
 * LifecycleCallback.CREATE's application context, so that context must be available before the
 * first getInstance call. Every entry point hands its work to enableDoing as a callback rather
 * than calling GoatFirebase directly. Token uploads are deduplicated through a boolean flag in the
 * file cache whose key includes the token. The flag is written only when an upload succeeds, so a
 * failed upload is tried again on the next call and a new token causes a fresh upload.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.firebase.GoatFirebase;
import com.velsavik.sdk.firebase.analytics.TrackEvent;
import com.velsavik.sdk.firebase.authentication.GoogleSignIn;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadFirebaseToken;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class PluginFirebase extends PluginBase {

    /**
     * Shared instance, assigned once by getInstance and never reset.
     */
    private static PluginFirebase INSTANCE;

    private PluginFirebase(Context context) {
        super(context);
    }

    public static PluginFirebase getInstance() {
        if (null == INSTANCE) {
            synchronized (PluginFirebase.class) {
                if (null == INSTANCE) {
                    // The second null check runs under the class lock, so callers racing on the
                    // first access all end up sharing one instance.
                    INSTANCE = new PluginFirebase(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        // Names the Firebase helper class as a plain string rather than as a class reference.
        return "com.velsavik.sdk.firebase.GoatFirebase";
    }

    @Override
    public boolean enable(Context context) {
        // Adds no Firebase-specific condition; the result is whatever the base class decides.
        return super.enable(context);
    }

    @Override
    public void initActivity(final Activity activity, final SDKEventBody eventBody) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                if (eventBody != null) {
                    // The event mapping is installed only when the body and its firebase map are
                    // present and non-empty; otherwise TrackEvent keeps whatever map it already
                    // had.
                    if (eventBody.firebase != null && eventBody.firebase.size() > 0) {
                        TrackEvent.getInstance().setEventsMap(eventBody.firebase);
                    }
                }
            }
        });
    }

    @Override
    public void initApplication(final Application application) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.integration("PluginFirebase", "initApplication");
                // Uses the application context, so initialization is not tied to any single
                // activity.
                GoatFirebase.init(application.getApplicationContext());
            }
        });
    }

    @Override
    public void login(final Activity activity, final GoatIDispatcherSuccess<JsonObject> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // On success, a fresh result is built from openId and the string form of
                // openUserInfo and reported as "login success". On failure only a toast is shown,
                // and iDispatcherCallback is not called.
                GoogleSignIn.SignInCallback signInCallback = new GoogleSignIn.SignInCallback() {
                    @Override
                    public void onSuccess(String openId, JsonObject openUserInfo) {
                        JsonObject userInfo = new JsonObject();
                        userInfo.addProperty("openId", openId);
                        userInfo.addProperty("openUserInfo", openUserInfo.toString());
                        iDispatcherCallback.onSuccess("login success", userInfo);
                    }

                    @Override
                    public void onFailure(String message) {
                        Toaster.show(activity, message);
                    }
                };
                // The client id comes from the metadata entry FIREBASE_CLIENT_ID and is passed
                // straight into the sign-in flow.
                String clientId = MetaData.getInstance(activity).getValue("FIREBASE_CLIENT_ID");
                GoatFirebase.login(activity, clientId, signInCallback);
            }
        });
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // Every result is forwarded without filtering on requestCode.
                GoatFirebase.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void preLoad(final Application application) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                // The returned token is discarded here; the relation methods fetch it again when
                // they need it.
                GoatFirebase.firebaseToken();
            }
        });
    }

    /**
     * Not part of PluginFunction. It uploads the token for the current user and role only when the
     * server id, role id, user id and token are all non-empty. The role and user returned by
     * AuthManager are dereferenced directly.
     */
    public void relationRole(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                GoatRole role = AuthManager.currentLoginRole();
                GoatUser user = AuthManager.currentLoginUser(activity);
                if (!TextUtils.isEmpty(role.getGoatServerId()) && !TextUtils.isEmpty(role.getGoatRoleId()) && !TextUtils.isEmpty(user.getUserId())) {
                    String token = GoatFirebase.firebaseToken();
                    if (!TextUtils.isEmpty(token)) {
                        // For example, user 42 on server 3 with role 7 and token abc gives
                        // "firebase-42-3-7-abc", so a new token or a different role produces a new
                        // key and another upload.
                        final String flagKey = String.format("firebase-%s-%s-%s-%s",user.getUserId(),role.getGoatServerId(),role.getGoatRoleId(),token);
                        if (!Cache.getInstance().getFileCache(activity).readBoolean(flagKey, false)) {
                            GoatIDispatcherSuccess<None> requestCallback = new GoatIDispatcherSuccess<None>() {
                                @Override
                                public void onSuccess(String msg, None none) {
                                    // The flag is set only in the success callback, so a failed
                                    // request leaves it false and the upload is attempted again on
                                    // the next call.
                                    Cache.getInstance().getFileCache(activity).writeBoolean(flagKey, true);
                                }
                            };
                            GoatHttpApi.uploadFirebaseToken(activity, new UploadFirebaseToken(user.getUserId(), role.getGoatServerId(), role.getGoatRoleId(), token), requestCallback, new TypeToken<Resp<None>>() {
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void relationThirdId(final Context context, final String userId) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                String token = GoatFirebase.firebaseToken();
                if (!TextUtils.isEmpty(token)) {
                    // The key has no role part: user u1 with token t gives "firebase-u1-t". It is
                    // therefore tracked separately from relationRole's keys, and each path uploads
                    // once on its own.
                    String flagKey = String.format("firebase-%s-%s",userId,token);
                    if (!Cache.getInstance().getFileCache(context).readBoolean(flagKey, false)) {
                        Log.e("GoatSDK", "Upload firebase token : " + token);
                        // The role's server and role ids are sent even when they are empty, unlike
                        // relationRole, which requires both.
                        GoatRole role = AuthManager.currentLoginRole();
                        GoatIDispatcherSuccess<None> requestCallback = new GoatIDispatcherSuccess<None>() {
                            @Override
                            public void onSuccess(String msg, None none) {
                                // flagKey is captured by this inner class, so it must stay
                                // effectively final.
                                Cache.getInstance().getFileCache(context).writeBoolean(flagKey, true);
                            }
                        };
                        GoatHttpApi.uploadFirebaseToken(context, new UploadFirebaseToken(userId, role.getGoatServerId(), role.getGoatRoleId(), token),
                                requestCallback, new TypeToken<Resp<None>>() { });
                    }
                }
            }
        });
    }

    @Override
    public void trackEvent(final Context context, final String name) {
        // Sends an empty map so that both overloads reach GoatFirebase through the same
        // enableDoing path.
        trackEvent(context, name, new HashMap<String, Object>(0));
    }

    @Override
    public void trackRevenueEvent(final Context context, final String name, final GoatPay goatPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // goatPay must be non-null, because its amount and currency are read directly.
                GoatFirebase.trackRevenueEvent(context, name, goatPay.getAmount(), goatPay.getCurrency());
            }
        });
    }

    @Override
    public void trackEvent(final Context context, final String name, final HashMap<String, Object> parameters) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                GoatFirebase.trackEvent(context, name, parameters);
            }
        });
    }
}
