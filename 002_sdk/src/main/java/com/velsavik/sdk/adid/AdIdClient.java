/*
 * Gets advertising identifiers for a caller-supplied callback instead of returning them. Each
 * getter wraps its lookup in a Callable, passes it to m.a, and chains the callback onto that with
 * m.c. isDependency is a separate helper that probes the context class loader for a class name.
 */
package com.velsavik.sdk.adid;

import android.content.Context;

import bolts.g;
import bolts.m;

import com.velsavik.sdk.adid.gp.GpsAdIdClient;
import com.velsavik.sdk.adid.oaid.OaIdClient;

import java.util.concurrent.Callable;

public class AdIdClient {
    public static void getGpsAdId(final Context context, final String game_id, g<String, Void> callback) {
        m.a(new Callable<String>() {
            @Override
            public String call() {
                return GpsAdIdClient.getAdId(context, game_id);
            }
        }).a(callback, m.c);
    }

    public static void getOaId(final Context context, g<String, Void> callback) {
        m.a(new Callable<String>() {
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
        }).a(callback, m.c);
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
