/*
 * Starts the SDK automatically. When Android creates this content provider as the app process
 * starts, onCreate passes its Context to GoatSdk.initialize. The data methods do nothing and
 * return null or 0.
 */
package com.velsavik.sdk.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velsavik.sdk.util.Logger;

public final class VelsaVikInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        try {
            GoatSdk.getInstance().initialize(getContext());
        } catch (Exception e) {
            // A failure is logged and swallowed, so app startup continues.
            Logger.error("Failed to auto initialize the VelsaVik SDK", e);
        }
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
