/*
 * Hands out one shared preferences wrapper and one shared in-memory string map from a lazily
 * created singleton.
 */
package com.velsavik.sdk.common.utils;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class Cache {

    public static final String GOAT_CACHE_FILENAME = "goat_game_pref";
    public static final String EFUN_CACHE_FILENAME = "Efun.db";

    private static Cache instance;

    private final SpOperator mFileCache = new SpOperator();
    private final ConcurrentHashMap<String, String> mMemoryCache = new ConcurrentHashMap<>();

    public static synchronized Cache getInstance() {
        if (instance == null) instance = new Cache();
        return instance;
    }

    private Cache() {
    }

    public SpOperator getFileCache(Context context) {
        // The file name follows MetaData: isWamGb selects EFUN_CACHE_FILENAME, otherwise
        // GOAT_CACHE_FILENAME is used.
        if (MetaData.getInstance(context).isWamGb()) {
            //乌卡输出Efun
            return getFileCache(context, EFUN_CACHE_FILENAME);
        } else {
            //走传统渠道
            return getFileCache(context, GOAT_CACHE_FILENAME);
        }
    }

    public ConcurrentHashMap<String, String> getMemoryCache() {
        return mMemoryCache;
    }

    public SpOperator getFileCache(Context context, String key) {
        // There is only one SpOperator, and it is initialised only while isInValid holds. After
        // that the key argument is ignored and the file chosen first keeps being returned.
        if (mFileCache.isInValid()) {
            mFileCache.init(context, key);
        }

        return mFileCache;
    }
}
