package com.velsavik.sdk.util;

import android.content.Context;

public final class ResUtils {

  public static int getIdResId(Context context, String name) {
    return getResourceId(context, name, "id");
  }

  public static int getStyleResId(Context context, String name) {
    return getResourceId(context, name, "style");
  }

  public static int getStringResId(Context context, String name) {
    return getResourceId(context, name, "string");
  }

  private static int getArrayResId(Context context, String name) {
    return getResourceId(context, name, "array");
  }

  /**
   * An unknown name gives id 0, Resources.getString then throws, and the caller gets "" instead.
   */
  public static String getString(Context context, String name) {
    try {
      return context.getResources().getString(getStringResId(context, name));
    } catch (Exception e) {
      Logger.error("get string value is failure: " + name);
      return "";
    }
  }

  /**
   * This uses the same lookup as getString, but failure returns null rather than an empty array,
   * so callers must check for null.
   */
  public static String[] getStringArray(Context context, String name) {
    try {
      return context.getResources().getStringArray(getArrayResId(context, name));
    } catch (Exception e) {
      Logger.error("get string array value is failure: " + name);
      return null;
    }
  }

  public static int getLayoutResId(Context context, String name) {
    return getResourceId(context, name, "layout");
  }

  public static int getDrawableResId(Context context, String name) {
    return getResourceId(context, name, "drawable");
  }

  /**
   * Returns 0 when context is null or when the app's package has no resource of this name and
   * type. 0 is never a valid resource id.
   */
  private static int getResourceId(Context context, String name, String type) {
    if (context == null) {
      Logger.error("ResUtils is failure because context is null");
      return 0;
    }

    return context.getResources()
        .getIdentifier(name, type, context.getPackageName());
  }
}
