/*
 * Looks up Android resource ids by name at runtime through Resources.getIdentifier rather than
 * through compile-time constants. Each typed getter passes a resource type name to one shared
 * lookup. The string getters then resolve the id to its value.
 */
package com.velsavik.sdk.util;

import android.content.Context;

public final class ResUtils {

    public static int getId(Context context, String id) {
        return getResourceId(context, id, "id");
    }

    public static int getStyleId(Context context, String id) {
        return getResourceId(context, id, "style");
    }

    public static int getStringId(Context context, String id) {
        return getResourceId(context, id, "string");
    }


    private static int getArrayId(Context context, String id) {
        return getResourceId(context, id, "array");
    }

    /**
     * An unknown name gives id 0, which makes getString throw; the failure is logged and an empty
     * string is returned.
     */
    public static String getStringValue(Context context, String id) {
        String string = "";
        try {
            string = context.getResources().getString(getStringId(context, id));
        } catch (Exception e) {
            GoatLog.error("get string value is failure: " + id);
        }
        return string;
    }

    /**
     * Same pattern for string arrays, except that a failure returns null.
     */
    public static String[] getStringArray(Context context, String id) {
        String[] strings = null;
        try {
            strings = context.getResources().getStringArray(getArrayId(context, id));
        } catch (Exception e) {
            GoatLog.error("get string array value is failure: " + id);
        }
        return strings;
    }

    public static int getLayoutId(Context context, String id) {
        return getResourceId(context, id, "layout");
    }

    public static int getDrawableId(Context context, String id) {
        return getResourceId(context, id, "drawable");
    }


    private static int getResourceId(Context context, String id, String type) {
        int value = 0;
        // A null context returns 0, the id Android uses for no resource.
        if (context == null) {
            GoatLog.error("ResUtils is failure because context is null");
            return value;
        } else {
            // Only resources in the app's own package are searched; an unknown name or type
            // returns 0.
            value = context.getResources().getIdentifier(id, type, context.getPackageName());
        }
        return value;
    }

}
