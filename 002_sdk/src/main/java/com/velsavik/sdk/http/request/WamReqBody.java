/*
 * Base body for WAM requests. Its constructor fills app, attribution and device fields from the
 * application context, WamStorage, Device and Build, so every subclass instance carries them.
 * Fields with initializers, such as gameCode and platForm, keep those values even when the rest
 * are skipped.
 */
package com.velsavik.sdk.http.request;

import android.content.Context;
import android.os.Build;

import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.storage.WamStorage;
import com.google.gson.annotations.SerializedName;

public class WamReqBody {

    public String signature;
    public String thirdId;
    public String timestamp;
    public String mac = "";
    public String imei = "";
    public String requestAddress = "";

    public String gameCode = "stgl";
    public String thirdPlate = "";
    public String platForm = "android";

    public String apps = "";
    public String token = "";
    public String unionId = "";
    public String referrer = "";
    public String appPlatform;
    public String partner;
    public String advertiser;
    public String androidid;
    public String language;
    public String packageName;
    public String versionCode;
    public String gameVersion;
    public String eid;
    @SerializedName(value = "advertising_id")
    public String advertisingId;
    public String deviceType;
    public String systemVersion;

    public WamReqBody() {

        Context context = LifecycleCallback.CREATE.getApplicationContext();
        // If no application context has been captured yet, the constructor stops here, leaving
        // every field below null while the initialized defaults remain.
        if (context == null) {
            return;
        }

        this.appPlatform = "e00001";
        this.partner = WamStorage.getPartner(context);
        this.advertiser = WamStorage.getAdvertiser(context);
        this.androidid = Device.getAndroidId(context);
        this.language = Device.get(7);
        this.packageName = context.getPackageName();
        this.versionCode = Device.get(11);
        this.gameVersion = Device.get(10);
        this.eid = Device.get(12);
        this.advertisingId = Device.get(3);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        manufacturer = (manufacturer != null) ? manufacturer : "";
        model = (model != null) ? model : "";
        // The two parts are joined with "@@"; a missing manufacturer or model becomes empty, so a
        // null manufacturer with model "X1" gives "@@X1".
        this.deviceType = manufacturer + "@@" + model;
        String systemVersion = Build.VERSION.RELEASE;
        // A null release becomes an empty string instead.
        this.systemVersion = systemVersion != null ? systemVersion : "";
    }
}
