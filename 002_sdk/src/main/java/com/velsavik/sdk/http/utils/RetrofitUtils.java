/*
 * Hands out one Retrofit service per service class, each tied to a host built from the subdomain
 * registered for it (https://<subdomain>.gamesdk.example/). The manifest meta-data
 * GOAT_SERVER_URL, when set, points every service at that one server instead. Requests are signed
 * like the Volley ones: a sign header from VolleySignature over the headers and the body or query
 * parameters. Replies are delivered on the main thread.
 */
package com.velsavik.sdk.http.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.service.GoatService;
import com.velsavik.sdk.http.volley.VolleySignature;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import retrofit2.Retrofit;

public class RetrofitUtils {

    private static final String domainFormat = "https://%s.gamesdk.example/";
    /**
     * Filled only through setService; a class never registered is given the "api" subdomain on
     * its first lookup, as in VolleyUtils.
     */
    private static final Map<Class<? extends GoatService>, String> domains = new HashMap<>();
    private static final Map<Class<? extends GoatService>, Object> services = new HashMap<>();
    private static OkHttpClient client;

    private static String generateDomain(Context context, String middleDomain) {
        String server = MetaData.getInstance(context).getValue(MetaData.MetaDataKey.GOAT_SERVER_URL);
        if (!TextUtils.isEmpty(server)) {
            return server.endsWith("/") ? server : server + "/";
        }
        return String.format(domainFormat, middleDomain);
    }

    private static synchronized OkHttpClient getClient(Context context) {
        if (client == null) {
            final Context appContext = context.getApplicationContext();
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            Map<String, String> headers = new HashMap<>();
                            for (String name : request.headers().names()) {
                                headers.put(name, request.header(name));
                            }
                            TreeMap<String, String> params = new TreeMap<>();
                            HttpUrl url = request.url();
                            for (String name : url.queryParameterNames()) {
                                params.put(name, url.queryParameter(name));
                            }
                            if (request.body() != null) {
                                Buffer buffer = new Buffer();
                                request.body().writeTo(buffer);
                                params.putAll(GsonUtils.string2Map(buffer.readUtf8()));
                            }
                            String sign = VolleySignature.generateSign(appContext, headers, params);
                            return chain.proceed(request.newBuilder().header("sign", sign).build());
                        }
                    })
                    .build();
        }
        return client;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Context context, Class<T> serviceTag) {
        Object service = services.get(serviceTag);
        if (service == null) {
            Class<? extends GoatService> tag = (Class<? extends GoatService>) serviceTag;
            if (!domains.containsKey(tag)) {
                setService("api", tag);
            }
            service = new Retrofit.Builder()
                    .baseUrl(generateDomain(context, domains.get(tag)))
                    .client(getClient(context))
                    // replies reach ResponseCallback on the main thread, as Retrofit does on a device
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build()
                    .create(serviceTag);
            services.put(tag, service);
        }
        return (T) service;
    }

    /**
     * Replaces any earlier registration; the service is built again on its next lookup.
     */
    public static synchronized void setService(String domain, Class<? extends GoatService> serviceTag) {
        domains.put(serviceTag, domain);
        services.remove(serviceTag);
    }
}
