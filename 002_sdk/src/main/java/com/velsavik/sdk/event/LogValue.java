/*
 * Captures device, app and user attributes at construction time and is sent as the payload of each
 * log entry. Most fields come from Device.get and MetaData; apiVersion and adId carry name tags,
 * and the other fields have none.
 */
package com.velsavik.sdk.event;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;
import com.google.gson.annotations.SerializedName;

public class LogValue {

    @SerializedName("apiversion")
    public String apiVersion = "v2";

    public String userId = "";

    public String deviceType = "android";

    public String advertisingId = "";

    public String deviceName;

    /**
     * Not set by the constructor, so these always go out as "0" unless a caller changes them.
     */
    public String cid = "0";
    public String aid = "0";
    public String oid = "0";

    public String deviceOsVersion;

    public String serial;

    public String ip;

    public String deviceId;

    public String androidId;

    public String language;

    public String appVersion;

    public String timestamp;

    public String gameId;

    public String platform;

    public String appId;

    public String imei;

    public String oaid;

    public String sdkVersion;

    @SerializedName("ad_id")
    public String adId = "";

    /**
     * Every field is read here, so an instance reflects the logged-in user and device state at the
     * moment it is built. A new one is built for each sdkLog call.
     */
    public LogValue(Context context) {
        MetaData metaData = MetaData.getInstance(context);

        userId = AuthManager.currentLoginUser(context).getUserId();

        deviceName = Build.MODEL;

        deviceOsVersion = Build.VERSION.RELEASE;

        serial = Device.get(9);

        ip = Device.get(5);

        deviceId = Device.get(4);

        androidId = Device.get(2);

        advertisingId = Device.get(3);

        language = Device.get(7);

        appVersion = Device.get(10);

        // Milliseconds as a string, unlike the whole seconds used by LogEntity's create time.
        timestamp = System.currentTimeMillis() + "";

        gameId = metaData.getGameId();

        platform = metaData.getValue("GOAT_PLATFORM");

        appId = metaData.getValue("GOAT_APP_ID");

        // Falls back to the package name when the GOAT_APP_ID metadata value is null or empty.
        if (TextUtils.isEmpty(appId)) {
            appId = context.getPackageName();
        }

        imei = Device.get(6);
        oaid = Device.get(8);

        sdkVersion = Device.get(13);

        adId = Device.get(14);
    }
}
