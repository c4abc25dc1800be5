/*
 * Names groups of Android runtime permissions that are asked for together, such as shared storage.
 */
package com.velsavik.sdk.permissions;

import android.Manifest;

public final class Permission {

    public static final class Group {
        /** Reading and writing shared storage. */
        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
