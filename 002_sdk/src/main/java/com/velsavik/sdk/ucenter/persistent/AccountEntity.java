/*
 * One remembered GoatID account, a row of the accounts table that AccountDao_Impl reads and
 * writes field by field. updatedAt starts at the time the entity is made, so every save through
 * insertOrUpdate stamps the row with its save time.
 */
package com.velsavik.sdk.ucenter.persistent;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "accounts")
public class AccountEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "user_id")
    public String userId;

    @ColumnInfo(name = "email")
    public String email;

    @ColumnInfo(name = "token")
    public String token;

    @ColumnInfo(name = "updated_at")
    public Long updatedAt = System.currentTimeMillis();
}
