/*
 * Keeps what the http layer needs from the SDK config reply (api/v1/config): the server's clock.
 * The difference between the server's timestamp (seconds) and the device clock is kept, so the
 * timestamp header of later requests follows the server's time.
 */
package com.velsavik.sdk.http.utils;

import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.http.bean.ReqTime;

public class ConfigPersisted {

    private static long timeOffset = 0;

    public static <T> void persisted(T data) {
        if (data == null) {
            return;
        }
        try {
            ReqTime reqTime = GsonUtils.GSON.fromJson(GsonUtils.toJson(data), ReqTime.class);
            if (reqTime != null && reqTime.getTimestamp() > 0) {
                timeOffset = reqTime.getTimestamp() - System.currentTimeMillis() / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seconds, by the server's clock once a config reply has been seen.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000 + timeOffset;
    }
}
