/*
 * Row item for a game list. It extends BaseRecyclerEntity, so it can serve as the item type of the
 * base adapters and holders. It carries the icon, name, bind flag, app id and store address, each
 * tied to the name in its annotation, with a getter and setter for each field.
 */
package com.velsavik.sdk.ucenter.bean;

import com.velsavik.sdk.ucenter.base.BaseRecyclerEntity;
import com.google.gson.annotations.SerializedName;

public class Game extends BaseRecyclerEntity {
    /**
     * 游戏图标地址
     */
    @SerializedName("icon")
    private String mIcon;
    /**
     * 游戏名称
     */
    @SerializedName("name")
    private String mName;
    /**
     * 是否绑定
     */
    @SerializedName("is_bind")
    private boolean mIsBind;
    /**
     * APP id
     */
    @SerializedName("app_id")
    private String mAppId;
    /**
     * 商店地址
     */
    @SerializedName("store_url")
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
