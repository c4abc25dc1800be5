/*
 * Chooses at startup whether the game runs on the Goat plugins or on the Efun SDK. switchInit asks
 * the server for the choice, stores it both in memory and in the file cache under SWITCH_SDK,
 * initializes the chosen stack, and then reports the value to the caller. isUseEfunSDK answers
 * true only when the metadata flag isWamGb is set and the stored choice is "efun". setApplication
 * must run before initPlugins, because every plugin's initApplication dereferences the stored
 * application. Event definitions come from the asset velsavik_events.json and are shared with
 * SDKTrackManager and each plugin's initActivity.
 */
package com.velsavik.sdk.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.efun.core.tools.EfunLogUtil;
import com.efun.sdk.entrance.EfunSDK;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.base.plugin.PluginFacebook;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.utils.Assets;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class SdkSwitch {

    /**
     * Static, so it is shared across all uses and stays null until setApplication is called.
     */
    private static Application application;
    private static SdkSwitch INSTANCE;

    /**
     * Starts as "goat", so getSdkSwitch reads the cache only after setSdkSwitch has stored null or
     * an empty value.
     */
    private String sdkSwitch = "goat";

    private SdkSwitch() {

    }

    public static SdkSwitch getInstance() {
        if (null == INSTANCE) {
            synchronized (SdkSwitch.class) {
                if (null == INSTANCE) {
                    INSTANCE = new SdkSwitch();
                }
            }
        }
        return INSTANCE;
    }

    private String getSdkSwitch(Context context) {
        // When the cache is consulted, a missing entry falls back to "goat".
        if (TextUtils.isEmpty(sdkSwitch)) {
            sdkSwitch = Cache.getInstance().getFileCache(context).readString("SWITCH_SDK", "goat");
        }
        return sdkSwitch;
    }

    /**
     * load events from events file.
     */
    private SDKEventBody loadEvents(Activity activity) {
        String eventJson = Assets.getContentFromFile(activity, "velsavik_events.json");
        SDKEventBody body = null;
        // A missing or empty asset leaves body null. The plugins then receive null, and
        // PluginFirebase ignores a null body.
        if (!TextUtils.isEmpty(eventJson)) {
            body = new Gson().fromJson(eventJson, SDKEventBody.class);
            if (body != null) {
                // SDKTrackManager is updated only when a body was actually produced, so an empty
                // file leaves its previous body in place.
                SDKTrackManager.getInstance().setEventBody(body);
            }
        }
        return body;
    }

    /**
     * Sdk plugins init.
     */
    public void initPlugins(Activity activity) {
        // All initApplication calls run before the events are loaded and before any initActivity
        // call.
        PluginAdjust.getInstance().initApplication(application);
        PluginFacebook.getInstance().initApplication(application);
        PluginFirebase.getInstance().initApplication(application);
        SDKEventBody sdkEventBody = loadEvents(activity);
        PluginAdjust.getInstance().initActivity(activity, sdkEventBody);
        PluginFacebook.getInstance().initActivity(activity, sdkEventBody);
        PluginFirebase.getInstance().initActivity(activity, sdkEventBody);
    }

    public boolean isUseEfunSDK(Context context) {
        // Both conditions must hold: with isWamGb false, "efun" alone returns false.
        return MetaData.getInstance(context).isWamGb() && getSdkSwitch(context).equals("efun");
    }

    public void setApplication(Application application) {
        SdkSwitch.application = application;
    }

    public void setSdkSwitch(Context context, String sdkSwitch) {
        this.sdkSwitch = sdkSwitch;
        // Persisted so the choice is remembered beyond the in-memory field of this instance.
        Cache.getInstance().getFileCache(context).writeString("SWITCH_SDK", sdkSwitch);
    }

    /**
     * Fetches the sdk switch from the server and initializes the selected sdk.
     * @param activity
     * @param init
     */
    public void switchInit(final Activity activity, final GoatIDispatcherCallback<String> init) {
        GoatHttpApi.getSdkSwitch(activity, new GoatIDispatcherWithLoading<JsonObject>(activity, new GoatIDispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject respBody) {
                String sdkSwitch = respBody.get("type").getAsString();
                // The choice is stored before any initialization, so isUseEfunSDK already reflects
                // it while the SDKs start up.
                setSdkSwitch(activity, sdkSwitch);
                // Exact match only; any other value, including an empty one, takes the Goat
                // branch.
                if ("efun".equals(sdkSwitch)) {
                    EfunLogUtil.enableDebug(true);
                    EfunLogUtil.enableInfo(true);
                    EfunSDK.getInstance().initial(activity);
                    SDKEventBody sdkEventBody = SdkSwitch.this.loadEvents(activity);
                    // The Efun path calls only initActivity on the plugins, never initApplication,
                    // unlike initPlugins.
                    PluginAdjust.getInstance().initActivity(activity, sdkEventBody);
                    PluginFacebook.getInstance().initActivity(activity, sdkEventBody);
                    PluginFirebase.getInstance().initActivity(activity, sdkEventBody);
                } else {
                    // Runs only on the Goat path, before the plugins are initialized.
                    Device.setEfunDeviceId();
                    SdkSwitch.this.initPlugins(activity);
                }
                // The caller is told which stack was chosen only after initialization has
                // finished.
                init.onSuccess(msg, sdkSwitch);
            }

            @Override
            public void onError(Exception e) {
                // Errors and failures are passed straight through; no switch is stored and nothing
                // is initialized.
                init.onError(e);
            }

            @Override
            public void onFailure(int code, String reason) {
                init.onFailure(code, reason);
            }
        }), new TypeToken<Resp<JsonObject>>() {
        });
    }

}
