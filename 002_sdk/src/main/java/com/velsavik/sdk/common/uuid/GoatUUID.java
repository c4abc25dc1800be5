/*
 * The SDK's own device id: a random UUID made on first use and kept in the SDK's file cache, so
 * the same id is returned for the life of the install. The server knows a visitor by it.
 */
package com.velsavik.sdk.common.uuid;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Cache;

import java.util.UUID;

public class GoatUUID {

    private static final String GOAT_DEVICE_UUID = "goat_device_uuid";

    public static String uuid = "";

    public static synchronized String getUuid(Context context) {
        if (!TextUtils.isEmpty(uuid)) return uuid;
        uuid = Cache.getInstance().getFileCache(context).readString(GOAT_DEVICE_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            Cache.getInstance().getFileCache(context).writeString(GOAT_DEVICE_UUID, uuid);
        }
        return uuid;
    }
}
