/*
 * One avatar choice: the address of its image.
 */
package com.velsavik.sdk.ucenter.bean;

import com.velsavik.sdk.ucenter.base.BaseRecyclerEntity;

public class Avatar extends BaseRecyclerEntity {
    private String mData;

    public Avatar(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }
}
