/*
 * Reads the OAID through Huawei's HMS advertising-id client when the game ships it (looked up by
 * name, as Device does); without it the id is empty. Blocks, so AdIdClient calls it off the main
 * thread.
 */
package com.velsavik.sdk.adid.oaid;

import android.content.Context;

import com.velsavik.sdk.adid.AdvertingIdCallback;
import com.velsavik.sdk.common.utils.Clazz;

public class OaIdClient {

    private static final String HMS_OAID = "com.huawei.android.hms.pps.AdvertisingIdClient";

    public static void getOaId(Context context, AdvertingIdCallback callback) {
        String id = "";
        if (Clazz.isDependency(HMS_OAID)) {
            try {
                Object info = Class.forName(HMS_OAID).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                Object value = info.getClass().getMethod("getId").invoke(info);
                id = value == null ? "" : value.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.getId(id);
    }
}
