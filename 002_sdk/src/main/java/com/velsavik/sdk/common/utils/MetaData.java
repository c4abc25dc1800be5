/*
 * Reads the app's manifest meta-data through one shared instance and derives SDK settings from it:
 * getBundle loads and caches the Bundle, getValue turns entries into strings, and the id, key,
 * environment and platform checks build on getValue.
 */
package com.velsavik.sdk.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MetaData {
    /**
     * Holds a Context for the whole process, hence the lint suppression; volatile lets the
     * double-checked creation below publish a fully built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile MetaData INSTANCE = null;
    private Bundle metaData;

    public Context context;

    private MetaData(Context context) {
        this.context = context;
    }

    public static MetaData getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MetaData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MetaData(context);
                }
            }
        }
        // Only the first context is kept; a later caller's context replaces it only when the
        // stored one is null.
        if (INSTANCE.context == null) {
            INSTANCE.context = context;
        }
        return INSTANCE;
    }

    private boolean isHuaWei() {
        return "huawei".equals(getInstance(context).getValue(MetaDataKey.GOAT_PLATFORM).toLowerCase());
    }

    /**
     * 获取AndroidManifest文件中的值
     */
    public Bundle getBundle() {
        // Loaded once; if the package lookup fails the field stays null and the next call tries
        // again.
        if (metaData == null) {
            try {
                metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    public String getGameId() {
        String id=getInstance(context).getValue(MetaDataKey.GOAT_GAME_ID);
        // The override applies only to this id: 10008 becomes 10016 when isHuaWei is true, and any
        // other id passes through unchanged.
        if("10008".equals(id)){
            if(isHuaWei()) {
                id = "10016";
            }
        }
        return id;
    }

    public String getGameKey() {
        String key= getInstance(context).getValue(MetaDataKey.GOAT_GAME_KEY);
        // Tests the raw manifest id, because getGameId's result would already be rewritten.
        if("10008".equals(getInstance(context).getValue(MetaDataKey.GOAT_GAME_ID))) {
            if (isHuaWei()) {
                // Huawei channel uses its own game key
                key="YOUR_GAME_KEY";
            }
        }
        return key;
    }

    public String getValue(String key) {
        Bundle bundle = getBundle();
        Object value = bundle == null ? null : bundle.get(key);
        // Missing keys give an empty string; numeric manifest values arrive as Integer or Float
        // and become text through toString.
        return value == null ? "" : value.toString();
    }

    public boolean isSandbox() {
        // Any value but exactly "release", including a missing key, counts as sandbox.
        return !("release".equals(getInstance(context).getValue(MetaDataKey.GOAT_ENV)));
    }

    public boolean isWamGb() {
        return "10002".equals(getGameId()) && "com.stgl.global".equals(context.getPackageName())
                && "GooglePlay".equals(getValue(MetaDataKey.GOAT_PLATFORM));
    }

    public void setValue(String key, String value) {
        // Writes only into the cached Bundle, so the change lasts for this process and shows in
        // later getValue calls.
        if (getBundle() != null) {
            getBundle().putString(key, value);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MetaDataKey {
        String GOAT_GAME_ID = "GOAT_GAME_ID";
        String GOAT_GAME_KEY = "GOAT_GAME_KEY";
        String GOAT_PLATFORM = "GOAT_PLATFORM";
        String GOAT_ENV = "GOAT_ENV";
        String GOAT_APP_ID = "GOAT_APP_ID";
        /**
         * Base URL (scheme, host, port) of one server that replaces every V3 service host, e.g.
         * http://127.0.0.1:8080; unset, the SDK's own hosts stay.
         */
        String GOAT_SERVER_URL = "GOAT_SERVER_URL";
    }
}
