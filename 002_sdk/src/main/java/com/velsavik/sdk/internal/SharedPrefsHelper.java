package com.velsavik.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * The SDK's own preferences (file "<package>goat_game_pref"). The V1 copy of this store is 001
 * internal/SdkPreferences.
 */
public class SharedPrefsHelper {
    private SharedPrefsHelper(@NonNull Context context) {
        prefs = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + "goat_game_pref",
                        Context.MODE_PRIVATE);
    }

    private static SharedPrefsHelper instance;

    private static SharedPreferences prefs;

    public static synchronized SharedPrefsHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new SharedPrefsHelper(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Whether the stored value already equals value (a missing key equals nothing). */
    public boolean isSame(String key, String value) {
        return prefs.contains(key) && TextUtils.equals(prefs.getString(key, null), value);
    }

    public boolean isSame(String key, int value) {
        return prefs.contains(key) && prefs.getInt(key, 0) == value;
    }

    public boolean isSame(String key, boolean value) {
        return prefs.contains(key) && prefs.getBoolean(key, false) == value;
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
