/*
 * Keeps the SDK startup configuration in a static field, filled by a request sent with the game
 * key from MetaData. initCfg starts the fetch, and each failure or error re-enters fetchConfig
 * until the shared retry counter passes its limit, when a default GoatCfg is stored instead.
 */
package com.velsavik.sdk.storage;

import android.content.Context;

import com.velsavik.sdk.bean.GoatCfg;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.GetSdkConfig;
import com.google.gson.reflect.TypeToken;

/**
 * @Description: 启动配置表
 */
public class ConfigStorage {
    private static GoatCfg cfg;


    private static final int maxRetryTimes = 3;
    /**
     * Set back to 0 by initCfg. Trace: calls 1 to 3 each send a request; after the third failure,
     * call 4 sees 4 > 3 and stores the default.
     */
    private static int curRetryTimes = 0;

    /**
     * 拉取配置, 失败时重试, 超过最大重试次数后使用默认配置
     */
    private static void fetchConfig(Context context) {
        String gameKey = MetaData.getInstance(context).getGameKey();
        curRetryTimes++;
        if (curRetryTimes > maxRetryTimes) {
            cfg = new GoatCfg();
            return;
        }
        GoatIDispatcherCallback<GoatCfg> callback = new GoatIDispatcherCallback<GoatCfg>() {
            @Override
            public void onSuccess(String extra, GoatCfg goatCfg) {
                cfg = goatCfg;
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                fetchConfig(context);
            }

            @Override
            public void onError(Exception e) {
                fetchConfig(context);
            }
        };
        TypeToken<Resp<GoatCfg>> type = new TypeToken<Resp<GoatCfg>>() {
        };
        GoatHttpApi.getSdkConfig(context, new GetSdkConfig(gameKey), callback, type);
    }

    /**
     * Never returns null: before any response, a default is created here, and a later onSuccess
     * overwrites it.
     */
    public static GoatCfg getCfg() {
        if (cfg == null) {
            cfg = new GoatCfg();
        }
        return cfg;
    }

    public static void initCfg(Context context) {
        curRetryTimes = 0;
        fetchConfig(context);
    }
}
