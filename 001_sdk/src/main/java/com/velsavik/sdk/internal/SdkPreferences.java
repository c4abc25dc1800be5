package com.velsavik.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;

public class SdkPreferences {
    private SdkPreferences(@NonNull Context context) {
        prefs = context.getApplicationContext()
        .getSharedPreferences(context.getPackageName() + "goat_game_pref",
                Context.MODE_PRIVATE);
    }

    private static SdkPreferences instance;

    private static SharedPreferences prefs;

    public static SdkPreferences getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new SdkPreferences(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getStringOrDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString2(String key, String content) {
        prefs.edit().putString(key, content).apply();
    }

    public boolean commitString(String key, String content) {
        return prefs.edit().putString(key, content).commit();
    }

    public boolean commitInt(String key, int content) {
        return prefs.edit().putInt(key, content).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public int getIntOrDefault(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt2(String key, int content) {
        prefs.edit().putInt(key, content).apply();
    }

    public boolean getBoolean(String key, boolean defvalue) {
        return prefs.getBoolean(key, defvalue);
    }

    public void putBoolean2(String key, boolean content) {
        prefs.edit().putBoolean(key, content).apply();
    }

    public boolean commitBoolean(String key, boolean content) {
        return prefs.edit().putBoolean(key, content).commit();
    }

    public void removeStringList(String key) {
        if (contains(key + "_length")) {
            int length = getInt(key + "_length");
            if (length >= 0) {
                prefs.edit().remove(key + "_length").apply();
                for (int i = 0; i < length; ++i) {
                    prefs.edit().remove(key + "[" + i + "]").apply();
                }
            }
        }
        prefs.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

}
