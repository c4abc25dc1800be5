/*
 * Concrete database for AccountORM.AccountDatabase. It creates and validates the single accounts
 * table, tracks changes to that table, builds the open helper from the supplied config, and hands
 * out one lazily created AccountDao_Impl. onValidateSchema compares the live table against the
 * expected column set and reports a mismatch with both descriptions.
 */
package com.velsavik.sdk.ucenter.persistent;

import androidx.room.B;
import androidx.room.J;
import androidx.room.aa;
import androidx.room.ca;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountORM_AccountDatabase_Impl extends AccountORM.AccountDatabase {
  private volatile AccountDao _accountDao;

  @Override
  public void clearAllTables() {
    // This refuses to run on the main thread, then deletes every row inside a transaction.
    super.assertNotMainThread();
    final b.q.a.b_2 _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.b("DELETE FROM `accounts`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the full WAL checkpoint is run and its cursor closed, and
      // VACUUM follows only when _db.m() returns false.
      _db.d("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.m()) {
        _db.b("VACUUM");
      }
    }
  }

  @Override
  protected J createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the accounts table is tracked, with no shadow tables and no views.
    return new J(this, _shadowTablesMap, _viewTables, "accounts");
  }

  @Override
  protected b.q.a.c_2 createOpenHelper(B config) {
    final ca _openCallback = new ca(config, new ca.a_2(1) {
      @Override
      public void createAllTables(b.q.a.b_2 _db) {
        // user_id is the only NOT NULL column and is the primary key. This statement must stay in
        // step with the column map in onValidateSchema, or validation reports a mismatch.
        _db.b("CREATE TABLE IF NOT EXISTS `accounts` (`user_id` TEXT NOT NULL, `email` TEXT, `token` TEXT, `updated_at` INTEGER, PRIMARY KEY(`user_id`))");
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The literal written here is the same as the first string passed after the callback
        // below.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '984622c62770905538cec3e2979584e9')");
      }

      @Override
      public void dropAllTables(b.q.a.b_2 _db) {
        // After the table is dropped, every entry in mCallbacks, if any, has b(_db) called on it.
        _db.b("DROP TABLE IF EXISTS `accounts`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((aa.b_2) mCallbacks.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void onCreate(b.q.a.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((aa.b_2) mCallbacks.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void onOpen(b.q.a.b_2 _db) {
        // The opened handle is stored before the tracker is initialized and the callbacks run, so
        // both work against this handle.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((aa.b_2) mCallbacks.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(b.q.a.b_2 _db) {
        androidx.room.b.c_2.a(_db);
      }

      @Override
      public void onPostMigrate(b.q.a.b_2 _db) {
      }

      @Override
      protected ca.b_2 onValidateSchema(b.q.a.b_2 _db) {
        final HashMap<String, androidx.room.b.f_2.a_2> _columnsAccounts = new HashMap<String, androidx.room.b.f_2.a_2>(4);
        // Each entry mirrors one column of the CREATE TABLE statement above, so any change to the
        // table must be made in both places.
        _columnsAccounts.put("user_id", new androidx.room.b.f_2.a_2("user_id", "TEXT", true, 1, null, 1));
        _columnsAccounts.put("email", new androidx.room.b.f_2.a_2("email", "TEXT", false, 0, null, 1));
        _columnsAccounts.put("token", new androidx.room.b.f_2.a_2("token", "TEXT", false, 0, null, 1));
        _columnsAccounts.put("updated_at", new androidx.room.b.f_2.a_2("updated_at", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.b.f_2.b_2> _foreignKeysAccounts = new HashSet<androidx.room.b.f_2.b_2>(0);
        final HashSet<androidx.room.b.f_2.d_2> _indicesAccounts = new HashSet<androidx.room.b.f_2.d_2>(0);
        final androidx.room.b.f_2 _infoAccounts = new androidx.room.b.f_2("accounts", _columnsAccounts, _foreignKeysAccounts, _indicesAccounts);
        final androidx.room.b.f_2 _existingAccounts = androidx.room.b.f_2.a(_db, "accounts");
        // Any difference from the table actually found in the file returns a failing result that
        // carries both descriptions. A match returns the passing result.
        if (! _infoAccounts.equals(_existingAccounts)) {
          return new ca.b_2(false, "accounts(com.velsavik.sdk.ucenter.persistent.AccountEntity).\n"
                  + " Expected:\n" + _infoAccounts + "\n"
                  + " Found:\n" + _existingAccounts);
        }
        return new ca.b_2(true, null);
      }
    }, "984622c62770905538cec3e2979584e9", "e4e5fc6002786bdae150adc06d85a396");
    // The helper config is assembled from config.b, config.c and the callback above, and the
    // helper itself is created by config.a.
    final b.q.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.q.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.a(config.c);
    _sqliteConfigBuilder.a(_openCallback);
    final b.q.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.q.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccountDao.class, AccountDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AccountDao obtainAccountDao() {
    // This is double-checked lazy creation. The volatile field lets later calls skip the lock, and
    // the synchronized recheck ensures that concurrent first calls still create only one DAO.
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }
}
