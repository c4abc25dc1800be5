/*
 * Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Play services ads
 * identifier): the advertising id is one this stand-in generates once per process.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String advertisingId = UUID.randomUUID().toString();

    /**
     * This answers on any thread, whereas Play services throws IllegalStateException when called
     * on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        return new Info(advertisingId);
    }

    public static final class Info {
        private final String advertisingId;

        public Info(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }
}
