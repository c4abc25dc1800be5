/*
 * Wraps access to the AccountHistory table behind a lazily created singleton that uses the shared
 * DatabaseHelper. insert replaces any earlier row for the same account by deleting it first.
 * queryAll returns the rows ordered by dt descending, and because toContentValues stamps the write
 * time, the account saved last is at the head.
 */
package com.velsavik.sdk.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsavik.sdk.database.DatabaseHelper;
import com.velsavik.sdk.database.bean.AccountHistory;

import java.util.ArrayList;
import java.util.List;

public class AccountHistoryDao {

    private DatabaseHelper helper;

    private AccountHistoryDao() {
        helper = DatabaseHelper.getInstance();
    }

    private static AccountHistoryDao instance;

    public static AccountHistoryDao getInstance() {
        if (null == instance) {
            synchronized (AccountHistoryDao.class) {
                if (null == instance) {
                    instance = new AccountHistoryDao();
                }
            }
        }

        return instance;
    }

    public int deleteByAccount(String account) {
        // Returns the number of rows removed, which is 0 or 1 because account is the primary key.
        return helper.getWritableDatabase().delete(AccountHistory.TABLE_NAME, " account= ? ", new String[]{account});
    }

    public long insert(AccountHistory accountHistory) {
        if (null != accountHistory) {
            // Deleting first keeps the primary key free, so saving an account again replaces its
            // row and refreshes its dt.
            deleteByAccount(accountHistory.getAccount());
            ContentValues cv = accountHistory.toContentValues();
            SQLiteDatabase db = helper.getWritableDatabase();
            // SQLiteDatabase.insert returns the new row id, or -1 on error; the 0 below is
            // returned only when no entity is passed.
            return db.insert(AccountHistory.TABLE_NAME, null, cv);
        } else {
            return 0;
        }
    }

    public List<AccountHistory> queryAll() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Orders by dt descending, so the account saved last comes first.
        Cursor cursor = db.query(AccountHistory.TABLE_NAME, null, null, null, null, null, " dt desc ");
        // Sized from the row count so the list does not have to grow. An empty table gives an
        // empty list, never null.
        List<AccountHistory> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            AccountHistory accountHistory = new AccountHistory();
            list.add(accountHistory.fromCursor(cursor));
        }
        cursor.close();

        return list;
    }
}
