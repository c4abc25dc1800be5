/*
 * Keeps one VolleyHttpApi per service class, each tied to a host built from a subdomain, and hands
 * it out on request.
 */
package com.velsavik.sdk.http.volley;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.service.GoatService;

import java.util.HashMap;
import java.util.Map;

public class VolleyUtils {
    
    private static final String domainFormat = "https://%s.gamesdk.example";
    /**
     * Filled only through setService; a class never registered is given the "api" subdomain on its
     * first lookup.
     */
    private static final Map<Class<? extends GoatService>, VolleyHttpApi> apiMaps;
    
    static {
        apiMaps = new HashMap<>();
    }
    
    
    private static VolleyHttpApi createServiceByDomain(String domain) {
        final String wholeDomain = generateDomain(domain);
        return new VolleyHttpApi(wholeDomain);
    }
    
    
    private static String generateDomain(String middleDomain) {
        // GOAT_SERVER_URL (manifest meta-data) points every service at one server; SDKBase.initSDK
        // has recorded the application context before GoatHttpApi.init registers the services.
        String server = MetaData.getInstance(LifecycleCallback.CREATE.getApplicationContext())
                .getValue(MetaData.MetaDataKey.GOAT_SERVER_URL);
        if (!TextUtils.isEmpty(server)) {
            return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        }
        return String.format(domainFormat, middleDomain);
    }
    
    
    public static VolleyHttpApi getService(Context context, Class<? extends GoatService> serviceTag) {
        
        VolleyHttpApi api = apiMaps.get(serviceTag);
        if (api == null) {
            setService("api", serviceTag);
            api = apiMaps.get(serviceTag);
        }
        
        return api;
    }
    
    
    /**
     * Replaces any earlier entry with a new instance, which starts with no request queue of its
     * own.
     */
    public static void setService(String domain, Class<? extends GoatService> serviceTag) {
        apiMaps.put(serviceTag, createServiceByDomain(domain));
    }
}
