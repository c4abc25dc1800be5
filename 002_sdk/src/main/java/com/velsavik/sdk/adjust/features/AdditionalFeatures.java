/*
 * Thin wrappers over Adjust for advertising IDs, the tracker device ID and push-token registration.
 * Only the Google advertising ID is cached, in a static field that is filled by an asynchronous
 * read callback.
 */
package com.velsavik.sdk.adjust.features;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;

public class AdditionalFeatures {
    /**
     * Amazon Advertising ID
     *
     * @param context Application Context
     * @return Amazon Advertising ID
     */
    public static String amazonAdId(Context context) {
        return Adjust.getAmazonAdId(context);
    }

    /**
     * Register the current device on Adjust for push notifications
     */
    public static void pushToken(Context context, String token) {
        Adjust.setPushToken(token, context);
    }

    /**
     * Unique identifier of device
     *
     * @return Unique identifier of device
     */
    public static String adjustId() {
        return Adjust.getAdid();
    }

    /**
     * Google Advertising ID
     *
     * @param context Application Context
     * @return Google Advertising ID
     */
    public static String googleAdId(Context context) {
        // A read is started only while the cache is empty, and the current cached value is
        // returned right away. The first call can therefore return null until onGoogleAdIdRead
        // fires, and later calls return the stored ID without reading again.
        if (TextUtils.isEmpty(googleAdvertingId))
            Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String ad_id) {
                    googleAdvertingId = ad_id;
                }
            });
        return googleAdvertingId;
    }

    private static String googleAdvertingId;
}
