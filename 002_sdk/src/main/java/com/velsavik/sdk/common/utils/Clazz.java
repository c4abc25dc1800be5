/*
 * Tells whether an optional library's class is present in the app.
 */
package com.velsavik.sdk.common.utils;

import com.velsavik.sdk.adid.AdIdClient;

public class Clazz {

    public static boolean isDependency(String fullyQualifiedClassName) {
        return AdIdClient.isDependency(fullyQualifiedClassName);
    }
}
