/*
 * Singleton data access for account history rows through the shared AccountDatabase helper. insert
 * acts as an upsert: it deletes any row with the same account before inserting. queryAll returns
 * every row, newest first by dt.
 */
package com.velsavik.sdk.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsavik.sdk.database.AccountDatabase;
import com.velsavik.sdk.database.bean.AccountHistory;

import java.util.ArrayList;
import java.util.List;

public class AccountHistoryDao {

    /**
     * Set when the DAO is constructed, so the first getInstance call also creates the database
     * helper singleton.
     */
    private AccountDatabase dbHelper = AccountDatabase.getInstance();

    private AccountHistoryDao() {
    }

    private static AccountHistoryDao instance;

    public static AccountHistoryDao getInstance() {
        if (instance == null) {
            synchronized (AccountHistoryDao.class) {
                if (instance == null) {
                    instance = new AccountHistoryDao();
                }
            }
        }

        return instance;
    }


    /**
     * Returns the number of rows removed, which is 0 when the account is absent.
     */
    public int deleteByAccount(String account) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        return database.delete(AccountHistory.TABLE_NAME, " account= ? ", new String[]{account});
    }

    public long insert(AccountHistory user) {
        // A null entry returns 0 without touching the database.
        long ret = 0;
        if (user != null) {
            // Deleting first avoids a primary key conflict, which would make insert return -1, and
            // gives the row a fresh dt. Inserting account "a" twice leaves one row carrying the
            // later time.
            deleteByAccount(user.getAccount());
            ContentValues content = user.toContentValues();
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns the new row id, or -1 on error.
            ret = database.insert(AccountHistory.TABLE_NAME, null, content);
        }

        return ret;
    }

    public List<AccountHistory> queryAll() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Sorted by dt descending, so the most recently inserted account comes first.
        Cursor cursor = database.query(AccountHistory.TABLE_NAME, null, null, null, null, null, " dt desc ");
        List<AccountHistory> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            list.add(new AccountHistory().fromCursor(cursor));
        }
        // The cursor is closed only after the full loop, so an exception while reading rows leaves
        // it open.
        cursor.close();

        return list;
    }

}
