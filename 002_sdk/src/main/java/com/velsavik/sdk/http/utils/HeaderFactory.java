/*
 * Builds the headers every V3 request carries: who the device, app and game are (the same fields
 * LogValue reports), and the signed-in user's token ("gt ..." as GoatUser.getToken gives it) under
 * authorization. A value not known yet goes out empty. The sign header is added by the transport
 * (VolleySignature).
 */
package com.velsavik.sdk.http.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;

import java.util.HashMap;
import java.util.Map;

public class HeaderFactory {

    public static Map<String, String> create(Context context) {
        return create(context, AuthManager.currentLoginUser(context).getToken());
    }

    public static Map<String, String> create(Context context, String token) {
        MetaData metaData = MetaData.getInstance(context);
        String appId = metaData.getValue(MetaData.MetaDataKey.GOAT_APP_ID);
        if (TextUtils.isEmpty(appId)) {
            appId = context.getPackageName();
        }
        Map<String, String> headers = new HashMap<>();
        put(headers, "apiversion", "v2");
        put(headers, "deviceType", "android");
        put(headers, "deviceId", Device.get(Device.Info.DEVICE_ID));
        put(headers, "androidId", Device.get(Device.Info.ANDROID_ID));
        put(headers, "advertisingId", Device.get(Device.Info.ADVERTISING_ID));
        put(headers, "oaid", Device.get(Device.Info.OAID));
        put(headers, "serial", Device.get(Device.Info.SERIAL));
        put(headers, "imei", Device.get(Device.Info.IMEI));
        put(headers, "ad_id", Device.get(Device.Info.AD_ID));
        put(headers, "language", Device.get(Device.Info.LANGUAGE));
        put(headers, "gameId", metaData.getGameId());
        put(headers, "platform", metaData.getValue(MetaData.MetaDataKey.GOAT_PLATFORM));
        put(headers, "appId", appId);
        put(headers, "appVersion", Device.get(Device.Info.VERSION_NAME));
        put(headers, "sdkVersion", Device.get(Device.Info.SDK_VERSION));
        put(headers, "deviceName", Build.MODEL);
        put(headers, "deviceOsVersion", Build.VERSION.RELEASE);
        put(headers, "ip", Device.get(Device.Info.IP));
        put(headers, "timestamp", String.valueOf(ConfigPersisted.getTimestamp()));
        put(headers, "authorization", token);
        return headers;
    }

    private static void put(Map<String, String> headers, String key, String value) {
        headers.put(key, value == null ? "" : value);
    }
}
