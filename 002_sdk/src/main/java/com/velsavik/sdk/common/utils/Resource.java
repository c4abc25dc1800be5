/*
 * Looks up resource ids by name and type in the calling app's package, and reads string,
 * string-array and color values through those ids. Failed lookups give 0 for ids, and an empty
 * string or empty array for values, with an error log instead of an exception.
 */
package com.velsavik.sdk.common.utils;

import android.content.Context;
import android.util.Log;

/**
 * 资源获取类
 */
public final class Resource {

    private static final String TAG = "Resource";

    private static int get(Context context, String name, String type) {
        if (context == null) {
            Log.e(TAG, "ResUtils is failure for " + name + " with " + type + "because context is null");
            return 0;
        }
        // getIdentifier returns 0 when no resource of that name and type exists, so 0 means not
        // found for every getter here.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getAnim(Context context, String name) {
        return get(context, name, "anim");
    }

    public static int getColor(Context context, String name) {
        return get(context, name, "color");
    }

    public static String getColorValue(Context context, String name) {
        String result = "";
        try {
            // With a null context or an unknown name this line throws, either on
            // context.getResources() or on id 0, and the catch turns that into an empty string.
            result = context.getResources().getString(getColor(context, name));
        } catch (Exception e) {
            Log.e(TAG, "get color value is failure: " + name);
        }
        return result;
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    private static int getStringArrayId(Context context, String name) {
        return get(context, name, "array");
    }

    public static String[] getStringArrayValue(Context context, String name) {
        // Starts as an empty array so callers get length 0, never null, when the lookup fails.
        String[] result = new String[0];
        try {
            result = context.getResources().getStringArray(getStringArrayId(context, name));
        } catch (Exception e) {
            Log.e(TAG, "get string array value is failure: " + name);
        }
        return result;
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static String getStringValue(Context context, String name) {
        String result = "";
        try {
            result = context.getResources().getString(getStringId(context, name));
        } catch (Exception e) {
            Log.e(TAG, "get string value is failure: " + name);
        }
        return result;
    }

    public static int getStyle(Context context, String name) {
        return get(context, name, "style");
    }
}
