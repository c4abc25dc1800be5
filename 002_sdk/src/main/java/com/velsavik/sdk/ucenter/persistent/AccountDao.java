/*
 * Room DAO of the accounts table; AccountDao_Impl holds its statements.
 */
package com.velsavik.sdk.ucenter.persistent;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface AccountDao {
    /**
     * With REPLACE, adding an account whose user_id is already stored overwrites that row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addTaskRecord(AccountEntity... record);

    @Query("DELETE FROM accounts")
    void cleanTaskRecord();

    @Delete
    void deleteTaskRecord(AccountEntity... record);

    /**
     * Newest first: the most recently saved account comes back at index 0.
     */
    @Query("SELECT * from accounts ORDER BY updated_at DESC ")
    List<AccountEntity> loadAllTaskRecord();

    /**
     * Returns null when no row has that user_id.
     */
    @Query("SELECT * from accounts WHERE user_id= ?")
    AccountEntity obtainTaskRecordById(String id);

    @Update
    void updateTaskRecord(AccountEntity... t);
}
