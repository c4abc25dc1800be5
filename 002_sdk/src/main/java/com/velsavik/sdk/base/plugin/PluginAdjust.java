/*
 * Adapts the GoatAdjust wrapper to the PluginBase contract, so the SDK's lifecycle, user-relation
 * and tracking calls reach Adjust. The singleton is built from the application context held by
 * LifecycleCallback.CREATE, and every real action runs inside enableDoing from PluginBase. enable
 * also requires an ADJUST_TOKEN metadata value, and initApplication starts GoatAdjust with that
 * token. initActivity hands the adjust event map from SDKEventBody to TrackEvent. relationThirdId
 * uploads the Adjust id for a user once and records success in the file cache.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.adjust.GoatAdjust;
import com.velsavik.sdk.adjust.analytics.TrackEvent;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.uuid.GoatUUID;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadAdjustId;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class PluginAdjust extends PluginBase {

    private static volatile PluginAdjust INSTANCE;

    /**
     * Fully qualified name of the GoatAdjust class this plugin wraps, supplied to PluginBase.
     */
    @Override
    String clazzName() {
        return "com.velsavik.sdk.adjust.GoatAdjust";
    }

    /**
     * The first call takes its context from LifecycleCallback.CREATE, and that context stays fixed
     * for the singleton's lifetime.
     */
    public static PluginAdjust getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginAdjust.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginAdjust(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    private PluginAdjust(Context context) {
        super(context);
    }

    @Override
    public boolean enable(Context context) {
        // With no ADJUST_TOKEN metadata the plugin reports itself disabled, even when the base
        // check passes.
        String token = MetaData.getInstance(context).getValue("ADJUST_TOKEN");
        return super.enable(context) && !TextUtils.isEmpty(token);
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody body) {
        enableDoing(activity, new EnableDoing() {

            @Override
            public void doing() {
                if (body != null) {
                    // A null or empty adjust map leaves TrackEvent's current events map unchanged.
                    if (body.adjust != null && body.adjust.size() > 0) {
                        TrackEvent.getInstance().setEventsMap(body.adjust);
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
                Logger.integration("PluginAdjust", "initApplication");
                final Context applicationContext = application.getApplicationContext();
                //sandbox 和 feature 环境使用调试模式
                String env = MetaData.getInstance(applicationContext).getValue("GOAT_ENV");
                // A GOAT_ENV of "sandbox" or "feature" turns debug mode on. Any other value,
                // including a missing one, leaves it off.
                boolean isDebug = "sandbox".equals(env) || "feature".equals(env);
                String adjust_token = MetaData.getInstance(applicationContext).getValue("ADJUST_TOKEN");
                // An empty token aborts initialization with an IllegalArgumentException instead of
                // starting GoatAdjust.
                if (TextUtils.isEmpty(adjust_token)) {
                    throw new IllegalArgumentException("Adjust Token is not set");
                }
                GoatAdjust.init(applicationContext, adjust_token, MetaData.getInstance(applicationContext).getValue("GOAT_PLATFORM"), GoatUUID.getUuid(applicationContext), isDebug);
            }
        });
    }

    @Override
    public void preLoad(final Application application) {
        GoatAdjust.adjustId();
    }

    public void onPause(Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                GoatAdjust.onPause();
            }
        });
    }

    public void onResume(Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                GoatAdjust.onResume();
            }
        });
    }

    @Override
    public void login(final Activity activity, final GoatIDispatcherSuccess<JsonObject> iDispatcherCallback) {
    }

    @Override
    public void relationThirdId(final Context context, final String userId) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                Logger.integration("PluginAdjust", "relationThirdId");
                // Nothing is uploaded while GoatAdjust has no id yet, so a later call can try
                // again.
                String adjustId = GoatAdjust.adjustId();
                if (TextUtils.isEmpty(adjustId)) {
                    return;
                }
                // The key pairs user and Adjust id, e.g. user 42 with id abc gives
                // "adjust-42-abc". A new id for the same user is therefore uploaded again.
                final String relationKey = String.format("adjust-%s-%s", userId, adjustId);
                boolean isRelation = Cache.getInstance().getFileCache(context).readBoolean(relationKey, false);
                if (isRelation) {
                    return;
                }
                GoatIDispatcherSuccess<None> callback = new GoatIDispatcherSuccess<None>() {
                    @Override
                    public void onSuccess(String message, None data) {
                        // The flag is set only on success, so a failed upload is repeated on the
                        // next call.
                        Cache.getInstance().getFileCache(context).writeBoolean(relationKey, true);
                    }
                };
                GoatHttpApi.uploadAdjustId(context, new UploadAdjustId(userId, adjustId), callback, new TypeToken<Resp<None>>() {
                });
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Delegates with an empty map, so all Adjust events go through the three-argument path.
        trackEvent(context, eventName, new HashMap<String, Object>(0));
    }

    @Override
    public void trackRevenueEvent(Context context, final String eventName, final GoatPay goatPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // Passes the event name and GoatPay's amount and currency with no extra
                // parameters. goatPay is dereferenced here, inside doing().
                GoatAdjust.trackRevenueEvent(eventName, goatPay.getAmount(), goatPay.getCurrency(), new HashMap<String, String>(0));
            }
        });
    }

    @Override
    public void trackEvent(Context context, final String eventName, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                GoatAdjust.trackEvent(context, eventName, params);
            }
        });
    }
}
