/*
 * Row model and schema for the account history table. account is the primary key, pwd is stored
 * beside it, and dt holds a millisecond timestamp. toContentValues and fromCursor convert between
 * these fields and a row.
 */
package com.velsavik.sdk.database.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AccountHistory implements IEntity<AccountHistory>{

    /**
     * getSimpleName yields "AccountHistory", so renaming the class changes the table name and
     * leaves existing rows in the old table.
     */
    public static final String TABLE_NAME = AccountHistory.class.getSimpleName();

    private String account;

    private String pwd;

    private long timestamp;

    public static void createTable(SQLiteDatabase sqLiteDatabase){
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (account text primary key, pwd text, dt INTEGER)";
        sqLiteDatabase.execSQL(sql);

    }

    /**
     * The version numbers are ignored: every upgrade drops the table and all its rows.
     */
    public static void recreateTable(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion){
        String sql = "drop table if exists " + TABLE_NAME;
        sqLiteDatabase.execSQL(sql);
        createTable(sqLiteDatabase);
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("account", account);
        contentValues.put("pwd", pwd);
        // dt is set to the current time at conversion, not taken from the timestamp field. Each
        // insert therefore marks the row as the most recent for queryAll's ordering.
        contentValues.put("dt", System.currentTimeMillis());
        return contentValues;
    }

    /**
     * Fills this instance in place and returns it. The cursor must already be on a row and contain
     * all three columns.
     */
    public AccountHistory fromCursor(Cursor cursor) {
        this.account = cursor.getString(cursor.getColumnIndex("account"));
        this.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("dt"));
        return this;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
