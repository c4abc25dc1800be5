/*
 * Reads the Google advertising id. It blocks, so AdIdClient calls it off the main thread.
 */
package com.velsavik.sdk.adid.gp;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GpsAdIdClient {

    /**
     * Empty when Google Play services cannot give the id.
     */
    public static String getAdId(Context context, String game_id) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
