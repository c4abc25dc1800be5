/*
 * Fans shared lifecycle calls out to the Adjust, Firebase and Facebook plugin singletons, always
 * in that order. It holds no state of its own besides its lazily created instance. Each plugin is
 * fetched through its own getInstance on every call.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.share.SharePicture;

public class PluginManager {

    private static PluginManager INSTANCE;

    private PluginManager() {

    }

    public static PluginManager getInstance() {
        if (null == INSTANCE) {
            synchronized (PluginManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new PluginManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Every plugin receives every result; none of them is filtered out here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PluginAdjust.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PluginFirebase.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PluginFacebook.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void preLoad(Application application) {
        PluginAdjust.getInstance().preLoad(application);
        PluginFirebase.getInstance().preLoad(application);
        PluginFacebook.getInstance().preLoad(application);
    }

    /**
     * Only Adjust and Firebase are notified; Facebook does not take part in id relation.
     */
    public void relationThirdId(Context context, String thirdId) {
        PluginAdjust.getInstance().relationThirdId(context, thirdId);
        PluginFirebase.getInstance().relationThirdId(context, thirdId);
    }

    public void share(Activity activity, String platform, SharePicture sharePhoto, GoatIDispatcher<None> dispatcher) {
        // Only "facebook" is handled. Any other platform does nothing and leaves dispatcher
        // uncalled, and a null platform throws.
        if (platform.equals("facebook")) {
            PluginFacebook.getInstance().share(activity, sharePhoto, dispatcher);
        }
    }
}
