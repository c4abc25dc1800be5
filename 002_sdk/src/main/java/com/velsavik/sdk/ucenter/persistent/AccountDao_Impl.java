/*
 * Stores account rows in the accounts table through db. It supports upsert, delete by user_id,
 * update keyed by user_id, wiping every row, loading all rows newest first, and fetching one row
 * by user_id. Each write runs in its own beginTransaction, setTransactionSuccessful,
 * endTransaction block, so a throw partway through a varargs batch commits none of it. Each read
 * opens a cursor and frees it in finally. The statement adapters built in the constructor own the
 * SQL text and the mapping from AccountEntity fields to numbered placeholders.
 */
package com.velsavik.sdk.ucenter.persistent;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AccountDao_Impl implements AccountDao {
    /**
     * Every adapter and query below is bound to this one database handle.
     */
    private final RoomDatabase db;

    private final EntityInsertionAdapter<AccountEntity> __insertionAdapterOfAccountEntity;

    private final EntityDeletionOrUpdateAdapter<AccountEntity> __deletionAdapterOfAccountEntity;

    private final EntityDeletionOrUpdateAdapter<AccountEntity> __updateAdapterOfAccountEntity;

    private final SharedSQLiteStatement cleanTaskRecord;

    public AccountDao_Impl(RoomDatabase __db) {
        this.db = __db;
        // INSERT OR REPLACE means a record whose user_id already exists replaces that row instead
        // of failing or adding a duplicate.
        this.__insertionAdapterOfAccountEntity = new EntityInsertionAdapter<AccountEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `accounts` (`user_id`,`email`,`token`,`updated_at`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
                // Placeholders 1 to 4 follow the column order in the SQL. A null field goes to
                // bindNull and a set field to bindString or bindLong, so this branch
                // repeats for each column.
                if (value.userId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.userId);
                }
                if (value.email == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.email);
                }
                if (value.token == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.token);
                }
                if (value.updatedAt == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.updatedAt);
                }
            }
        };
        // Only user_id is bound, so the other fields of the passed entity play no part in deleting
        // it.
        this.__deletionAdapterOfAccountEntity = new EntityDeletionOrUpdateAdapter<AccountEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `accounts` WHERE `user_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
                if (value.userId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.userId);
                }
            }
        };
        // The update is keyed on user_id. Placeholder 5 takes the same userId as placeholder 1, so
        // an update can never change an account's user_id, and an entity with no stored row
        // matches nothing.
        this.__updateAdapterOfAccountEntity = new EntityDeletionOrUpdateAdapter<AccountEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `accounts` SET `user_id` = ?,`email` = ?,`token` = ?,`updated_at` = ? WHERE `user_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
                if (value.userId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.userId);
                }
                if (value.email == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.email);
                }
                if (value.token == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.token);
                }
                if (value.updatedAt == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.updatedAt);
                }
                if (value.userId == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.userId);
                }
            }
        };
        // This fixed statement has no placeholders and empties the whole table.
        this.cleanTaskRecord = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM accounts";
                return _query;
            }
        };
    }

    @Override
    public void addTaskRecord(AccountEntity... record) {
        // The whole varargs batch goes through one transaction, so the records are stored together
        // or not at all.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.__insertionAdapterOfAccountEntity.insert(record);
            // This is reached only if every insert succeeded. Without it, endTransaction in
            // finally rolls the batch back.
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void cleanTaskRecord() {
        this.db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally after
        // endTransaction, so it is returned even when the delete throws.
        final SupportSQLiteStatement stmt = this.cleanTaskRecord.acquire();
        this.db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.cleanTaskRecord.release(stmt);
        }
    }

    @Override
    public void deleteTaskRecord(AccountEntity... record) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Each record is deleted by its own user_id inside this one transaction.
            this.__deletionAdapterOfAccountEntity.handleMultiple(record);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<AccountEntity> loadAllTaskRecord() {
        // Rows are returned newest first. SQLite sorts NULL below every value, so rows with a null
        // updated_at come last under DESC.
        final String _sql = "SELECT * from accounts ORDER BY updated_at DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // The column indexes are resolved by name once, before the loop, so the mapping does
            // not depend on the column order that SELECT * returns.
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            // The list is sized from the row count, so an empty table yields an empty list, never
            // null.
            final List<AccountEntity> _result = new ArrayList<AccountEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AccountEntity _item;
                _item = new AccountEntity();
                // Checking isNull first keeps a SQL NULL as a Java null in every field, including
                // the boxed updatedAt.
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _item.userId = null;
                } else {
                    _item.userId = _cursor.getString(_cursorIndexOfUserId);
                }
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _item.email = null;
                } else {
                    _item.email = _cursor.getString(_cursorIndexOfEmail);
                }
                if (_cursor.isNull(_cursorIndexOfToken)) {
                    _item.token = null;
                } else {
                    _item.token = _cursor.getString(_cursorIndexOfToken);
                }
                if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                    _item.updatedAt = null;
                } else {
                    _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and _statement.release() is called in finally, even if mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public AccountEntity obtainTaskRecordById(String id) {
        final String _sql = "SELECT * from accounts WHERE user_id= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null id still runs the query, but user_id = NULL matches no row in SQL, so the method
        // returns null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            final AccountEntity _result;
            // Only the first row is read. user_id is the primary key, so at most one row can
            // match.
            if(_cursor.moveToFirst()) {
                _result = new AccountEntity();
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _result.userId = null;
                } else {
                    _result.userId = _cursor.getString(_cursorIndexOfUserId);
                }
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _result.email = null;
                } else {
                    _result.email = _cursor.getString(_cursorIndexOfEmail);
                }
                if (_cursor.isNull(_cursorIndexOfToken)) {
                    _result.token = null;
                } else {
                    _result.token = _cursor.getString(_cursorIndexOfToken);
                }
                if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                    _result.updatedAt = null;
                } else {
                    _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                }
            } else {
                // With no matching row the result is null, so callers must check for it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateTaskRecord(AccountEntity... t) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // All entities are updated inside one transaction, each matched by its own user_id.
            this.__updateAdapterOfAccountEntity.handleMultiple(t);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * No converters are needed because every column is read with getString or getLong.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
