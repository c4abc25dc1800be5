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

import androidx.room.D;
import androidx.room.E;
import androidx.room.aa;
import androidx.room.b.b_2;
import androidx.room.b.c_2;
import androidx.room.da;
import androidx.room.ha;

import b.q.a.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AccountDao_Impl implements AccountDao {
    /**
     * Every adapter and query below is bound to this one database handle.
     */
    private final aa db;

    private final E<AccountEntity> __insertionAdapterOfAccountEntity;

    private final D<AccountEntity> __deletionAdapterOfAccountEntity;

    private final D<AccountEntity> __updateAdapterOfAccountEntity;

    private final ha cleanTaskRecord;

    public AccountDao_Impl(aa __db) {
        this.db = __db;
        // INSERT OR REPLACE means a record whose user_id already exists replaces that row instead
        // of failing or adding a duplicate.
        this.__insertionAdapterOfAccountEntity = new E<AccountEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `accounts` (`user_id`,`email`,`token`,`updated_at`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(f_2 stmt, AccountEntity value) {
                // Placeholders 1 to 4 follow the column order in the SQL. A null field goes to the
                // one-argument a call and a set field to the two-argument one, so this branch
                // repeats for each column.
                if (value.userId == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.userId);
                }
                if (value.email == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.email);
                }
                if (value.token == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.token);
                }
                if (value.updatedAt == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.updatedAt);
                }
            }
        };
        // Only user_id is bound, so the other fields of the passed entity play no part in deleting
        // it.
        this.__deletionAdapterOfAccountEntity = new D<AccountEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `accounts` WHERE `user_id` = ?";
            }

            @Override
            public void bind(f_2 stmt, AccountEntity value) {
                if (value.userId == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.userId);
                }
            }
        };
        // The update is keyed on user_id. Placeholder 5 takes the same userId as placeholder 1, so
        // an update can never change an account's user_id, and an entity with no stored row
        // matches nothing.
        this.__updateAdapterOfAccountEntity = new D<AccountEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `accounts` SET `user_id` = ?,`email` = ?,`token` = ?,`updated_at` = ? WHERE `user_id` = ?";
            }

            @Override
            public void bind(f_2 stmt, AccountEntity value) {
                if (value.userId == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.userId);
                }
                if (value.email == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.email);
                }
                if (value.token == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.token);
                }
                if (value.updatedAt == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.updatedAt);
                }
                if (value.userId == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, value.userId);
                }
            }
        };
        // This fixed statement has no placeholders and empties the whole table.
        this.cleanTaskRecord = new ha(__db) {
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
        final f_2 stmt = this.cleanTaskRecord.acquire();
        this.db.beginTransaction();
        try {
            stmt.f();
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
        final da _statement = da.a(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = c_2.a(this.db, _statement, false, null);
        try {
            // The column indexes are resolved by name once, before the loop, so the mapping does
            // not depend on the column order that SELECT * returns.
            final int _cursorIndexOfUserId = b_2.b(_cursor, "user_id");
            final int _cursorIndexOfEmail = b_2.b(_cursor, "email");
            final int _cursorIndexOfToken = b_2.b(_cursor, "token");
            final int _cursorIndexOfUpdatedAt = b_2.b(_cursor, "updated_at");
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
            // The cursor is closed and _statement.b() is called in finally, even if mapping a row
            // throws.
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public AccountEntity obtainTaskRecordById(String id) {
        final String _sql = "SELECT * from accounts WHERE user_id= ?";
        final da _statement = da.a(_sql, 1);
        // A null id still runs the query, but user_id = NULL matches no row in SQL, so the method
        // returns null.
        if (id == null) {
            _statement.a(1);
        } else {
            _statement.a(1, id);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = c_2.a(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfUserId = b_2.b(_cursor, "user_id");
            final int _cursorIndexOfEmail = b_2.b(_cursor, "email");
            final int _cursorIndexOfToken = b_2.b(_cursor, "token");
            final int _cursorIndexOfUpdatedAt = b_2.b(_cursor, "updated_at");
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
            _statement.b();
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
