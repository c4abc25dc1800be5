/*
 * Gathers device and app identifiers into a static map keyed by Info constants and serves them
 * through get. init fills only the entries that are still empty, so repeated calls retry what is
 * missing and keep what was found. The ad identifier and OAID lookups first store an empty
 * placeholder, which is replaced when their callbacks run. get reads the map for most keys but
 * computes IP and language on every call. setEfunDeviceId only has an effect once init has stored
 * a non-empty Efun id.
 */
package com.velsavik.sdk.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.velsavik.sdk.adid.AdIdClient;
import com.velsavik.sdk.common.uuid.EfunUUID;
import com.velsavik.sdk.common.uuid.GoatUUID;
import com.velsavik.sdk.storage.LanguageStorage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

public class Device {

    private static final String GOOGLE_GMS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    private static final String HMS_OAID = "com.huawei.android.hms.pps.AdvertisingIdClient";
    private static final String MDID_SDK_HELPER = "com.bun.miitmdid.core.MdidSdkHelper";

    /**
     * Shared by init, get and the callbacks; its keys are the Info values, and a key that was
     * never filled returns null from get.
     */
    private static final HashMap<Integer, String> INFO = new HashMap<>(100);


    /**
     * Source-only int keys for get and INFO; IP and LANGUAGE have no map entry because get
     * computes them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Info {
        int APP_NAME = 1;
        int ANDROID_ID = 2;
        int ADVERTISING_ID = 3;
        int IP = 5;
        int DEVICE_ID = 4;
        int LANGUAGE = 7;
        int IMEI = 6;
        int OAID = 8;
        int VERSION_NAME = 10;
        int VERSION_CODE = 11;
        int SERIAL = 9;
        int SDK_VERSION = 13;
        int EFUN_DEVICE_ID = 12;
        int AD_ID = 14;
    }


    /**
     * 检查权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // Defaults to false, so an exception from the check counts as not granted; a non-empty
        // exception message is logged.
        boolean permissionGranted = false;
        try {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            }
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                //安全软件处理
                Log.e("VelsaVik", e.getMessage());
            }
        }

        return permissionGranted;
    }

    /**
     * 获取ANDROID_ID
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {

        try {
            // One fixed value is rejected and reported as an empty string. Any other result, null
            // included, is returned unchanged, and an exception also gives an empty string.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (!"9774d56d682e549c".equals(androidId)) {
                return androidId;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * 获取构建序列号
     */
    @SuppressLint("MissingPermission")
    public static String getBuildSerial(Context context) {
        String buildSerial = "";
        try {
            // From API 26, with READ_PHONE_STATE granted, Build.getSerial is used; otherwise
            // Build.SERIAL is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                buildSerial = Build.getSerial();
            } else {
                buildSerial = Build.SERIAL;
            }
            // The literal unknown is turned into an empty string so that init retries it on the
            // next call.
            if ("unknown".equals(buildSerial)) {
                buildSerial = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildSerial;
    }

    /**
     * Returns an empty string when context is null, the telephony service is missing, permission
     * is not granted or every attempt fails.
     */
    @SuppressLint("MissingPermission")
    private static String getIMEI(Context context) {
        String imei = "";
        try {
            if (context != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && Device.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        try {
                            // On API 26 and up, getImei is first called by reflection; a direct
                            // call is the second attempt when that gives nothing.
                            Method m = telephonyManager.getClass().getMethod("getImei");
                            m.setAccessible(true);
                            imei = (String) m.invoke(telephonyManager);
                        } catch (Exception ex) {
                            Log.w("VelsaVik", "getIMEI." + ex);
                        }
                        //如果反射拿不到imei则直接通过telephonyManager获取
                        if (TextUtils.isEmpty(imei)) {
                            imei = telephonyManager.getImei();
                        }
                    } else {
                        imei = telephonyManager.getDeviceId();
                    }

                }
            }
        } catch (Exception e) {
            Log.w("VelsaVik", "No IMEI " + e.getMessage());
        }
        // A null from either call is turned into an empty string.
        if (TextUtils.isEmpty(imei)) imei = "";
        return imei;
    }

    private static String getIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, or an
            // empty string if there is none or enumeration fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address) {
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();

        }
        return "";
    }

    /**
     * 获取语言
     */
    public static String getLanguage() {
        try {
            // Joins language and country with an underscore, so en and US give en_US; an empty
            // country leaves a trailing underscore.
            return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        } catch (Exception e) {
            return "en_US";
        }
    }

    private static String getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            return versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup gives 0, which is not empty, so init does not retry it.
            return "0";
        }
    }

    private static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup gives an empty string, which init retries on its next call.
            return "";
        }
    }

    private static String getAppName(Context context) {
        PackageInfo info = null;
        try {
            PackageManager manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
            // The label is resolved from its resource id; if that resource cannot be loaded, the
            // exception yields an empty string.
            int resId = info.applicationInfo.labelRes;
            return context.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    private static void getAdvertisingId(final Context context) {
        // The game id from MetaData is passed as the app id for this lookup.
        final String appId = MetaData.getInstance(context).getGameId();
        // The placeholder is stored before the request so the key exists even if the callback
        // never runs or the call throws. The callback later overwrites it with the value from
        // task.getResult().
        INFO.put(Info.ADVERTISING_ID, "");
        try {
            AdIdClient.getGpsAdId(context, appId, new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) {
                    String advertisingId = task.getResult();
                    INFO.put(Info.ADVERTISING_ID, advertisingId);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void getAdId(final Context context) {
        INFO.put(Info.AD_ID, "");
        try {
            // Same flow as getAdvertisingId, but with a fixed app id string and the AD_ID key.
            AdIdClient.getGpsAdId(context, "10002", new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) {
                    String advertisingId = task.getResult();
                    INFO.put(Info.AD_ID, advertisingId);
                    return null;
                }
            });//走渠道
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void getOaid(Context context) {

        INFO.put(Info.OAID, "");

        // Runs only when the GOAT_PLATFORM meta-data equals huawei in any letter case; every other
        // platform keeps the empty placeholder.
        String platform = MetaData.getInstance(context).getValue("GOAT_PLATFORM");
        if (TextUtils.isEmpty(platform)) {
            return;
        }

        if (platform.toLowerCase().equals("huawei")) {
            try {
                AdIdClient.getOaId(context, new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) {
                        String oaId = task.getResult();
                        INFO.put(Info.OAID, oaId);
                        return null;
                    }
                });//走渠道
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 初始化设备所有信息
     */
    public static void init(Context context, String sdkVersion) {

        // 尝试获取广告ID
        if (TextUtils.isEmpty(INFO.get(Info.ADVERTISING_ID))) {
            getAdvertisingId(context);
        }

        if (TextUtils.isEmpty(INFO.get(Info.AD_ID))) {
            getAdId(context);
        }

        // 尝试获取OAID
        if (TextUtils.isEmpty(INFO.get(Info.OAID))) {
            getOaid(context);
        }

        // 尝试获取应用名称
        if (TextUtils.isEmpty(INFO.get(Info.APP_NAME))) {
            INFO.put(Info.APP_NAME, getAppName(context));
        }

        // 尝试获取应用版本名称
        if (TextUtils.isEmpty(INFO.get(Info.VERSION_NAME))) {
            INFO.put(Info.VERSION_NAME, getVersionName(context));
        }

        // 尝试获取应用版本号
        if (TextUtils.isEmpty(INFO.get(Info.VERSION_CODE))) {
            INFO.put(Info.VERSION_CODE, getVersionCode(context));
        }

        // 尝试获取Android ID
        if (TextUtils.isEmpty(INFO.get(Info.ANDROID_ID))) {
            INFO.put(Info.ANDROID_ID, getAndroidId(context));
        }

        if (TextUtils.isEmpty(INFO.get(Info.DEVICE_ID))) {
            // GoatUUID and EfunUUID supply the two device ids; DEVICE_ID may later be replaced by
            // setEfunDeviceId.
            INFO.put(Info.DEVICE_ID, GoatUUID.getUuid(context));
        }

        if (TextUtils.isEmpty(INFO.get(Info.EFUN_DEVICE_ID))) {
            INFO.put(Info.EFUN_DEVICE_ID, EfunUUID.getUuid(context));
        }

        // 尝试获取设备序列号
        if (TextUtils.isEmpty(INFO.get(Info.SERIAL))) {
            INFO.put(Info.SERIAL, getBuildSerial(context));
        }

        // 尝试获取手机IMEI
        if (TextUtils.isEmpty(INFO.get(Info.IMEI))) {
            INFO.put(Info.IMEI, getIMEI(context));
        }

        // Unlike the other entries, the SDK version is overwritten on every call.
        INFO.put(Info.SDK_VERSION, sdkVersion);

    }


    public static void setEfunDeviceId() {
        // Has no effect while the Efun id is empty or missing, leaving the device id from GoatUUID
        // in place.
        String efunSqlite = get(Info.EFUN_DEVICE_ID);
        if (!TextUtils.isEmpty(efunSqlite)) {
            INFO.put(Info.DEVICE_ID, efunSqlite);
        }
    }

    /**
     * 根据数据字段，获取设备单项信息
     */
    public static String get(@Info int dataItem) {
        // Any value outside Info throws IllegalArgumentException rather than returning null.
        switch (dataItem) {
            case Info.APP_NAME:
            case Info.ANDROID_ID:
            case Info.ADVERTISING_ID:
            case Info.DEVICE_ID:
            case Info.VERSION_CODE:
            case Info.VERSION_NAME:
            case Info.SERIAL:
            case Info.IMEI:
            case Info.OAID:
            case Info.SDK_VERSION:
            case Info.EFUN_DEVICE_ID:
            case Info.AD_ID:
                return INFO.get(dataItem);
            case Info.IP:
                return getIpAddress();
            case Info.LANGUAGE:
                // Uses whatever application context LifecycleCallback.CREATE holds at call time,
                // which can be null before any activity or context is recorded.
                return LanguageStorage.getGameLanguage(LifecycleCallback.CREATE.getApplicationContext());
            default:
                throw new IllegalArgumentException("Info Key invalid");
        }
    }
}
