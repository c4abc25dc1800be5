/*
 * Declares the lifecycle, login, activity-result, id-relation and tracking entry points that a
 * plugin implements. PluginManager fans several of them out across plugins. The interface is
 * package-private, so only classes in this package can refer to it.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.google.gson.JsonObject;

import java.util.HashMap;

interface PluginFunction {

    void initApplication(Application application);

    void initActivity(Activity activity, SDKEventBody eventBody);

    void login(Activity activity, GoatIDispatcherSuccess<JsonObject> iDispatcherCallback);

    void preLoad(Application application);

    /**
     * PluginFirebase receives this value as userId and builds it into its token-upload cache key.
     */
    void relationThirdId(Context context, String thirdId);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * PluginFirebase implements this overload by calling the three-argument form with an empty
     * map.
     */
    void trackEvent(Context context, String name);

    void trackEvent(Context context, String name, HashMap<String, Object> parameters);

    void trackRevenueEvent(Context context, String name, GoatPay goatPay);

}
