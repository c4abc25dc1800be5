/*
 * Sends analytics logs through GoatHttpApi. sdkLog builds a one-entry JSON array for a named event
 * from a newly gathered LogValue plus extra fields, and posts it with a callback that does
 * nothing. uploadInstalls posts the install event until a boolean flag in the file cache records
 * success, and it retries on error or failure. The retry counter is static and shared by every
 * call, so all install attempts in one process together count toward maxRetryTimes.
 */
package com.velsavik.sdk.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadLogs;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class LogManager {

    private static volatile LogManager INSTANCE;

    private LogManager() {

    }

    private static final LogUtils utils = new LogUtils();

    /**
     * Never reset. The first install attempt raises it to 1, one failure retries and raises it to
     * 2, and a second failure stops because 2 < 2 is false.
     */
    private static int curRetryTimes =  0;

    public static LogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Source-retention annotation used only as a holder for event key constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventKey {
        String INSTALL = "goat_install_log";
    }

    private static final int maxRetryTimes = 2;

    public void sdkLog(Context context, String eventName) {
        sdkLog(context, eventName, new HashMap<String, Object>(1));
    }

    /**
     * The work runs inside the continuation of Task.delay(3000L). The log is built without an
     * addition map, so only LogValue fields are sent.
     */
    public void uploadInstalls(Context context, LogValue logValue) {
        Task.delay(3000L).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                // Returns before counting an attempt when an earlier success stored the flag; this
                // check also ends any pending retry chain.
                boolean uploaded = Cache.getInstance().getFileCache(context).readBoolean(EventKey.INSTALL);
                if (uploaded) return null;
                curRetryTimes ++;
                // 补调install
                String logs = utils.generateLogEntityList(LogManager.EventKey.INSTALL, logValue);
                /*sdk install接口*/
                GoatHttpApi.uploadLogs(context, new UploadLogs(logs), new GoatIDispatcherCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        // A retry re-enters uploadInstalls, which checks the flag again before
                        // counting another attempt.
                        if(curRetryTimes<maxRetryTimes)uploadInstalls(context,logValue);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if(curRetryTimes<maxRetryTimes)uploadInstalls(context,logValue);
                    }

                    @Override
                    public void onSuccess(String data, String msg) {
                        // The flag is written only on success, so after failed attempts a later
                        // call, or a new process, uploads again.
                        Cache.getInstance().getFileCache(context).writeBoolean(EventKey.INSTALL, true);
                    }
                }, new TypeToken<Resp<String>>() {
                });
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }


    public void uploadLogs(final Context context, String logs) {
        uploadLogs(context, logs, new GoatIDispatcherSuccess<String>() {
            @Override
            public void onSuccess(String data, String msg) {

            }
        });
    }
    /**
     * Null or empty logs are logged and dropped without calling the callback. This covers the null
     * that generateLogEntityList returns when serialization throws.
     */
    public void uploadLogs(final Context context, String logs, GoatIDispatcher<String> callback) {

        if (TextUtils.isEmpty(logs)) {
            Log.e("VelsaVik", "LogFactory Exception");
            return;
        }

        GoatHttpApi.uploadLogs(context, new UploadLogs(logs), callback, new TypeToken<Resp<String>>() {
        });
    }


    /**
     * The addition map comes from the caller; the two-argument overload passes an empty map, so no
     * extra fields are added.
     */
    public void sdkLog(Context context, String eventName, HashMap<String, Object> addition) {
        String log = utils.generateLogEntityList(eventName, new LogValue(context), addition);
        uploadLogs(context, log);
    }
}
