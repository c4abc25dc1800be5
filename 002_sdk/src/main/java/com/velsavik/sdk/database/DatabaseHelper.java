/*
 * Opens the SQLite database file h.db at schema version 1 through one lazily built helper shared
 * by the process. Creating and upgrading tables is handed to AccountHistory, so that class owns
 * its own schema.
 */
package com.velsavik.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.internal.GoatSdk;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Volatile so that the double-checked lock in getInstance gives other threads a fully
     * constructed helper.
     */
    private static volatile DatabaseHelper instance;

    public static DatabaseHelper getInstance() {
        if (null == instance) {
            synchronized (DatabaseHelper.class) {
                if (null == instance) {
                    // GoatSdk must already hold an app context when the first caller arrives,
                    // because that context is kept for the life of the helper.
                    instance = new DatabaseHelper(GoatSdk.getInstance().getAppContext());
                }
            }
        }

        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, "h.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AccountHistory.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AccountHistory.upgradeTable(db, oldVersion, newVersion);
    }
}
