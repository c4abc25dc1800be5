/*
 * Lazily created singleton SQLite helper for the account-history database file at schema version
 * 1. It is built from the SDK manager's context on first use.
 */
package com.velsavik.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.internal.GoatSdkManager;

public class AccountDatabase extends SQLiteOpenHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed helper
     * to other threads.
     */
    private static volatile AccountDatabase instance;

    public static AccountDatabase getInstance(){
        if(instance == null){
            synchronized (AccountDatabase.class){
                if(instance == null){
                    instance = new AccountDatabase(GoatSdkManager.getInstance().getContext());
                }
            }
        }

        return instance;
    }

    private AccountDatabase(Context context) {
        // Raising this version number triggers onUpgrade, which drops and recreates the table.
        super(context, "h.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AccountHistory.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change wipes the table, so stored history is lost on upgrade.
        AccountHistory.recreateTable(db,oldVersion,newVersion);
    }
}
