/*
 * Row item for a game list. It extends BaseRecyclerEntity, so it can serve as the item type of the
 * base adapters and holders. It carries the icon, name, bind flag, app id and store address, each
 * tied to the name in its annotation, with a getter and setter for each field.
 */
package com.velsavik.sdk.ucenter.bean;

import com.velsavik.sdk.ucenter.base.BaseRecyclerEntity;
import com.google.gson.a.c_2;

public class Game extends BaseRecyclerEntity {
    /**
     * 游戏图标地址
     */
    @c_2("icon")
    private String mIcon;
    /**
     * 游戏名称
     */
    @c_2("name")
    private String mName;
    /**
     * 是否绑定
     */
    @c_2("is_bind")
    private boolean mIsBind;
    /**
     * APP id
     */
    @c_2("app_id")
    private String mAppId;
    /**
     * 商店地址
     */
    @c_2("store_url")
    private String mStoreUrl;


    public String getAppId() {
        return mAppId;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getName() {
        return mName;
    }

    public String getStoreUrl() {
        return mStoreUrl;
    }

    /**
     * This returns only the "is_bind" value as last read or set, and nothing in this class
     * refreshes it.
     */
    public boolean isBind() {
        return mIsBind;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setIsBind(boolean bind) {
        mIsBind = bind;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setStoreUrl(String storeUrl) {
        mStoreUrl = storeUrl;
    }
}
