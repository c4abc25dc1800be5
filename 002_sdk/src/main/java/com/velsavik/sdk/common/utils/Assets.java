/*
 * Reads a text file from the app's assets; "" when it is missing.
 */
package com.velsavik.sdk.common.utils;

import android.content.Context;

import com.velsavik.sdk.util.AssetsUtils;

public class Assets {

    public static String getContentFromFile(Context context, String fileName) {
        return AssetsUtils.readAssetAsString(context, fileName);
    }
}
