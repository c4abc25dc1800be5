/*
 * Gets advertising identifiers for a caller-supplied callback instead of returning them. Each
 * getter wraps its lookup in a Callable, passes it to Task.callInBackground, and chains the
 * callback onto that on Task.UI_THREAD_EXECUTOR. isDependency is a separate helper that probes the
 * context class loader for a class name.
 */
package com.velsavik.sdk.adid;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.velsavik.sdk.adid.gp.GpsAdIdClient;
import com.velsavik.sdk.adid.oaid.OaIdClient;

import java.util.concurrent.Callable;

public class AdIdClient {
    public static void getGpsAdId(final Context context, final String game_id, Continuation<String, Void> callback) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() {
                return GpsAdIdClient.getAdId(context, game_id);
            }
        }).continueWith(callback, Task.UI_THREAD_EXECUTOR);
    }

    public static void getOaId(final Context context, Continuation<String, Void> callback) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() {
                // A one-element array lets the anonymous callback below write into a local
                // captured by the enclosing method. The method returns whatever getId has stored
                // by the time OaIdClient.getOaId returns, or the empty string if it has not been
                // called yet.
                final String[] oa_id = {""};
                OaIdClient.getOaId(context, new AdvertingIdCallback() {
                    @Override
                    public void getId(String id) {
                        oa_id[0] = id;
                    }
                });
                return oa_id[0];
            }
        }).continueWith(callback, Task.UI_THREAD_EXECUTOR);
    }

    public static boolean isDependency(String fullyQualifiedClassName) {
        // Returns true only when the context class loader can load the named class.
        // ClassNotFoundException is swallowed and yields false.
        try {
            Thread.currentThread().getContextClassLoader().loadClass(fullyQualifiedClassName);
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }
}
