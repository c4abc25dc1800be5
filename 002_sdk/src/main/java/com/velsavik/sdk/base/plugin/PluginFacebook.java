/*
 * Adapts the GoatFacebook wrapper to PluginBase, covering initialization, login, picture sharing
 * and event tracking for Facebook. The singleton is created from LifecycleCallback.CREATE's
 * application context, and each action runs through enableDoing. Login first requires the
 * com.facebook.sdk.ApplicationId metadata value. When isWamGb is true, sign-in is followed by
 * business token and business id requests, whose results are stored in WamStorage before the
 * caller hears of success. Tracking translates a few SDK event names into Facebook's standard
 * names and sends revenue as amount and currency only.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.facebook.GoatFacebook;
import com.velsavik.sdk.facebook.authentication.FacebookSignIn;
import com.velsavik.sdk.facebook.share.FacebookShare;
import com.velsavik.sdk.share.ShareCallback;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.storage.WamStorage;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class PluginFacebook extends PluginBase{

    private static PluginFacebook INSTANCE;

    /**
     * Fully qualified name of the GoatFacebook class this plugin wraps, supplied to PluginBase.
     */
    @Override
    String clazzName() {
        return "com.velsavik.sdk.facebook.GoatFacebook";
    }

    /**
     * The first call fixes the context from LifecycleCallback.CREATE for the singleton's lifetime.
     */
    public static PluginFacebook getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFacebook.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginFacebook(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    private PluginFacebook(Context context) {
        super(context);
    }

    @Override
    public boolean enable(Context context) {
        return super.enable(context);
    }


    @Override
    public void initActivity(Activity activity, SDKEventBody body) {
    }

    @Override
    public void initApplication(final Application application) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.integration("PluginFacebook", "initApplication");
                Context applicationContext = application.getApplicationContext();
                String env = MetaData.getInstance(applicationContext).getValue("GOAT_ENV");
                // Only "sandbox" or "feature" set the sandbox flag passed to GoatFacebook.init.
                // Any other or missing GOAT_ENV leaves it false.
                boolean isSandbox = "sandbox".equals(env) || "feature".equals(env);
                GoatFacebook.init(applicationContext, isSandbox);
            }
        });
    }

    @Override
    public void preLoad(final Application application) {
    }

    @Override
    public void relationThirdId(Context context, String userId) {
    }

    @Override
    public void login(final Activity activity, final GoatIDispatcherSuccess<JsonObject> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                String facebookId = MetaData.getInstance(activity).getValue("com.facebook.sdk.ApplicationId");
                // Without an application id the user sees a toast and the caller's callback is
                // never invoked.
                if (TextUtils.isEmpty(facebookId)) {
                    Toaster.show(activity, "Facebook Id is not set");
                    return;
                }

                FacebookSignIn.SignInCallback callback;
                // isWamGb selects the longer flow, which also fetches a business token and a
                // business id.
                if (MetaData.getInstance(activity).isWamGb()) {
                    callback = new FacebookSignIn.SignInCallback() {
                        @Override
                        public void onFailure(String message) {
                            // Sign-in failure is shown only as a toast, and iDispatcherCallback
                            // gets no result on this path.
                            Toaster.show(activity, message);
                        }

                        @Override
                        public void onSuccess(String openId, JsonObject openUserInfo) {
                            // The result for the caller holds openId and the user info serialized
                            // as a string. It is built now and reused by both later success paths.
                            final JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("openId", openId);
                            jsonObject.addProperty("openUserInfo", openUserInfo.toString());

                            GoatFacebook.requestBusinessToken(activity, openId, openUserInfo, new FacebookSignIn.SignInCallback() {
                                @Override
                                public void onFailure(String message) {
                                    // A failed business token request still reports login success
                                    // with the sign-in data.
                                    iDispatcherCallback.onSuccess("login success",jsonObject);
                                }

                                @Override
                                public void onSuccess(String openId, JsonObject userInfo) {
                                    // The token is stored only if the response has a businessToken
                                    // field. The business id request runs either way.
                                    if (userInfo.has("businessToken")) {
                                        String token = userInfo.get("businessToken").getAsString();
                                        WamStorage.setFacebookBusinessToken(activity, token);
                                    }

                                    GoatFacebook.requestBusinessId(activity, new FacebookSignIn.FetchAppsCallback() {
                                        @Override
                                        public void onFailure(String error) {
                                            // A failed business id request only shows a toast, so
                                            // the caller gets no callback even though sign-in
                                            // succeeded.
                                            Toaster.show(activity, error);
                                        }

                                        @Override
                                        public void onSuccess(String businessId) {
                                            WamStorage.setFacebookBusinessId(activity, businessId);
                                            // Success reaches the caller only after the business
                                            // id has been stored.
                                            iDispatcherCallback.onSuccess("login success",jsonObject);
                                        }
                                    });
                                }
                            });
                        }
                    };
                } else {
                    callback = new FacebookSignIn.SignInCallback() {
                        @Override
                        public void onFailure(String message) {
                            Toaster.show(activity, message);
                        }

                        @Override
                        public void onSuccess(String openId, JsonObject userInfo) {
                            final JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("openId", openId);
                            jsonObject.addProperty("openUserInfo", userInfo.toString());
                            iDispatcherCallback.onSuccess("login success",jsonObject);
                        }
                    };
                }
                // Login starts with whichever callback was chosen above.
                GoatFacebook.login(activity, facebookId, callback);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // Every activity result is forwarded to GoatFacebook, whatever its requestCode.
                GoatFacebook.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void share(final Activity activity, SharePicture picture, final GoatIDispatcher<None> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                FacebookShare.getInstance().share(activity, picture, new ShareCallback() {
                    @Override
                    public void onFailure(String msg) {
                        // Share failures reach the dispatcher with the fixed code 3685 and the
                        // message. Success carries an empty None.
                        GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, 3685, msg);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, new None());
                    }
                });
            }
        });
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Delegates with an empty map, so every Facebook event goes through the name mapping
        // below.
        trackEvent(context, eventName, new HashMap<String, Object>(0));
    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, final GoatPay goatPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // eventName is not used here, so Facebook receives only the amount and currency.
                GoatFacebook.trackRevenueEvent(context, goatPay.getAmount(), goatPay.getCurrency());
            }
        });
    }

    @Override
    public void trackEvent(Context context, final String name, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // Only the name reaches GoatFacebook, and params is never forwarded. A null name
                // would throw a NullPointerException in this String switch.
                switch (name) {
                    // Both the SDK's and the Facebook-style registration names map to one event,
                    // so trackRegisterEvent can send either.
                    case "adjustgust_reg":
                    case "complete_registration":
                        GoatFacebook.trackEvent(context, "fb_mobile_complete_registration");
                        return;
                    // For example, "open_pay_interface" is sent as fb_mobile_initiated_checkout.
                    case "open_pay_interface":
                    case "initiated_checkout":
                        GoatFacebook.trackEvent(context, "fb_mobile_initiated_checkout");
                        return;
                    case "complete_tutorial":
                        GoatFacebook.trackEvent(context, "fb_mobile_tutorial_completion");
                        return;
                    // Unlisted names, such as "level_up", are sent unchanged.
                    default:
                        // 默认使用原事件名称
                        GoatFacebook.trackEvent(context, name);
                        return;
                }
            }
        });
    }
}
