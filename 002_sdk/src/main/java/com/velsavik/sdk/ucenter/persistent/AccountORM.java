/*
 * Implements the DataSourceOperate record interface over the account DAO. The constructor builds
 * an AccountDatabase through Room.databaseBuilder with the name "user_center" and keeps its DAO, and
 * every record method forwards directly to the matching DAO call. All the transaction and null
 * rules therefore come from AccountDao_Impl.
 */
package com.velsavik.sdk.ucenter.persistent;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.velsavik.sdk.ucenter.interfaces.DataSourceOperate;

import java.util.List;

class AccountORM implements DataSourceOperate<AccountEntity> {
    private final AccountDao mAccountDao;

    public AccountORM(Context context) {
        // The cast holds because the chain is started with AccountDatabase.class.
        AccountDatabase accountDatabase = (AccountDatabase) Room.databaseBuilder(context, AccountDatabase.class, "user_center")
                .fallbackToDestructiveMigration()
                .build();
        mAccountDao = accountDatabase.obtainAccountDao();
    }


    @Override
    public void cleanRecord() {
        mAccountDao.cleanTaskRecord();
    }

    @Override
    public List<AccountEntity> loadAllRecord() {
        // Rows come back newest first, in the order the DAO query sorts by updated_at.
        return mAccountDao.loadAllTaskRecord();
    }


    @Override
    public void addRecord(AccountEntity... record) {
        mAccountDao.addTaskRecord(record);
    }

    @Override
    public void deleteRecord(AccountEntity... record) {
        mAccountDao.deleteTaskRecord(record);
    }

    @Override
    public AccountEntity obtainRecordById(String id) {
        // This returns null when no stored account has that id.
        return mAccountDao.obtainTaskRecordById(id);
    }

    @Override
    public void updateRecord(AccountEntity... record) {
        mAccountDao.updateTaskRecord(record);
    }

    @Override
    public void updateRecord(int field, String value) {
        mAccountDao.updateTaskRecord();
    }

    /**
     * Abstract database type whose generated subclass supplies obtainAccountDao. Having no access
     * modifier, it is visible only within this package.
     */
    static abstract class AccountDatabase extends RoomDatabase {
        public abstract AccountDao obtainAccountDao();
    }
}
