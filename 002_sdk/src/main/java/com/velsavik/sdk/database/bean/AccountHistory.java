/*
 * Maps one remembered login to a row of the AccountHistory table. It creates the table, rebuilds
 * it when the schema version changes, and turns an instance into ContentValues stamped with the
 * current time for insertion. It also fills an instance back from a cursor row. The account column
 * is the primary key, so the table holds at most one row per account.
 */
package com.velsavik.sdk.database.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AccountHistory implements IEntity<AccountHistory> {

    public static final String TABLE_NAME = "AccountHistory";
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (account text primary key, pwd text, dt INTEGER)");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and every stored row before recreating it, and
        // nothing is migrated. For example, moving from version 1 to 2 leaves the history empty.
        db.execSQL("drop table if exists " + TABLE_NAME);
        createTable(db);
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("account", account );
        cv.put("pwd", password );
        // dt is the write time in epoch milliseconds, not lastUsed, and queryAll sorts on it so
        // the latest write comes first.
        cv.put("dt", System.currentTimeMillis() );
        return cv;
    }

    /**
     * Reads by column name, so the cursor must include account, pwd and dt. It changes and returns
     * this instance, so a caller can add a new instance to a list in one expression.
     */
    public AccountHistory fromCursor(Cursor c) {
        this.account = c.getString(c.getColumnIndex("account"));
        this.password = c.getString(c.getColumnIndex("pwd"));
        this.lastUsed = c.getLong(c.getColumnIndex("dt"));

        return this;
    }

    private String account;
    private String password;
    /**
     * Set only by fromCursor in this class; toContentValues writes the current time rather than
     * this value.
     */
    private long lastUsed;

    /**
     * @return the account
     */
    public String getAccount() {
        return account;
    }

    /**
     * @param account the account to set
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
