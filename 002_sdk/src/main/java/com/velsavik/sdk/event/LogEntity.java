/*
 * Holds one log record: an event key, a creation time in whole epoch seconds and a generic
 * payload, each field tagged with a name string. LogUtils looks up the member tagged "value" when
 * it adds extra fields.
 */
package com.velsavik.sdk.event;

import com.google.gson.annotations.SerializedName;

public class LogEntity<T> {

    @SerializedName("key")
    private String key;

    @SerializedName("create_time")
    private int createTime;

    @SerializedName("value")
    private T value;

    public LogEntity(String key, int createTime, T value) {
        this.key = key;
        this.createTime = createTime;
        this.value = value;
    }

    public int getCreateTime() {
        return createTime;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
