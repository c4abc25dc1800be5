/*
 * Record operations of a local data source, as AccountORM provides them over Room.
 */
package com.velsavik.sdk.ucenter.interfaces;

import java.util.List;

public interface DataSourceOperate<T> {
    void cleanRecord();

    List<T> loadAllRecord();

    void addRecord(T... record);

    void deleteRecord(T... record);

    T obtainRecordById(String id);

    void updateRecord(T... record);

    void updateRecord(int field, String value);
}
