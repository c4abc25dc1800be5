/*
 * Process-wide wrapper around one private SharedPreferences file named from the package name plus
 * goat_game_pref. Each put and remove applies asynchronously, while the commit variants write
 * synchronously and return whether the write succeeded. Without a default, strings fall back to ""
 * and ints to -1.
 */
package com.velsavik.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import androidx.annotation.NonNull;

public class SharedPrefsHelper {
    /**
     * Prefs come from the application context, so whatever context the first caller passes, the
     * same file results.
     */
    private SharedPrefsHelper(@NonNull Context context) {
        prefs = context.getApplicationContext()
        .getSharedPreferences(context.getPackageName() + "goat_game_pref",
                Context.MODE_PRIVATE);
    }

    private static SharedPrefsHelper instance;

    private static SharedPreferences prefs;

    public static SharedPrefsHelper getInstance(@NonNull Context context) {
        // Later calls ignore their context argument and return the first instance.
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

    public void putString(String key, String content) {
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

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int content) {
        prefs.edit().putInt(key, content).apply();
    }

    public boolean getBoolean(String key, boolean defvalue) {
        return prefs.getBoolean(key, defvalue);
    }

    public void putBoolean(String key, boolean content) {
        prefs.edit().putBoolean(key, content).apply();
    }

    public boolean commitBoolean(String key, boolean content) {
        return prefs.edit().putBoolean(key, content).commit();
    }

    public void removeStringList(String key) {
        // A list is kept, by these key names, as key_length plus key[0] to key[n-1]; each entry is
        // removed in its own apply, then the plain key too, so a value stored directly under key
        // also goes. Example: a length of 2 removes key_length, key[0], key[1] and key.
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

    /** Whether the stored value already equals value (a missing key equals nothing). */
    public boolean isSame(String key, String value) {
        return contains(key) && TextUtils.equals(prefs.getString(key, null), value);
    }

    /**
     * The 0 default is never compared, because contains is checked first.
     */
    public boolean isSame(String key, int value) {
        return contains(key) && prefs.getInt(key, 0) == value;
    }

    public boolean isSame(String key, boolean value) {
        return contains(key) && prefs.getBoolean(key, false) == value;
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

}
