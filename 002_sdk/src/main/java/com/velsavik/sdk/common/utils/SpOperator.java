/*
 * Wraps one SharedPreferences file with typed read and write helpers. init must run first to open
 * the file, since every other method dereferences the field it sets; isInValid reports whether
 * that has happened. Reads fall back to fixed defaults (false, -1 or an empty string) when a key
 * is absent.
 */
package com.velsavik.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpOperator {
    private static final boolean DEFAULT_BOOLEAN_VALUE = false;
    /**
     * The -1 defaults cannot be told apart from a stored -1; use contains when that difference
     * matters.
     */
    private static final int DEFAULT_INT_VALUE = -1;
    private static final float DEFAULT_FLOAT_VALUE = -1;
    private static final long DEFAULT_LONG_VALUE = -1;
    private static final double DEFAULT_DOUBLE_VALUE = -1;
    private static final String DEFAULT_STRING_VALUE = "";
    private SharedPreferences mSharedPreferences;

    public void clear() {
        mSharedPreferences.edit().clear().apply();
    }

    public boolean contains(String key) {
        return mSharedPreferences.contains(key);
    }

    public void init(Context context, String sharedPreferencesName) {
        // The file name is the package name with the suffix appended, e.g. package com.example and
        // suffix _sdk give com.example_sdk; MODE_PRIVATE keeps it to this app.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + sharedPreferencesName, Context.MODE_PRIVATE);
    }

    public boolean isInValid() {
        return mSharedPreferences == null;
    }

    public boolean readBoolean(String key) {
        return readBoolean(key, DEFAULT_BOOLEAN_VALUE);
    }

    public double readDouble(String key) {
        // Doubles are read as a long bit pattern; the contains check matters because the long
        // default -1 would decode to NaN, not -1.
        return contains(key) ? Double.longBitsToDouble(readLong(key)) : DEFAULT_DOUBLE_VALUE;
    }

    public float readFloat(String key) {
        return readFloat(key, DEFAULT_FLOAT_VALUE);
    }

    public int readInt(String key) {
        return readInt(key, DEFAULT_INT_VALUE);
    }

    public long readLong(String key) {
        return readLong(key, DEFAULT_LONG_VALUE);
    }

    public String readString(String key) {
        return readString(key, DEFAULT_STRING_VALUE);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        // Like the other typed getters, this throws ClassCastException if the key holds a value of
        // another type.
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public double readDouble(String key, double defaultValue) {
        return contains(key) ? Double.longBitsToDouble(readLong(key)) : defaultValue;
    }

    public float readFloat(String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public long readLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public String readString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }

    public void writeBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, returning nothing, so
        // write failures are not reported.
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void writeFloat(String key, float value) {
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    public boolean writeForResult(String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, for callers that
        // need that answer.
        return mSharedPreferences.edit().putString(key, value).commit();
    }

    public boolean writeForResult(String key, int value) {
        return mSharedPreferences.edit().putInt(key, value).commit();
    }

    public void writeInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void writeString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }
}
