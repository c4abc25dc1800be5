/*
 * The "msgservice" host: push-opened reports.
 */
package com.velsavik.sdk.http.service;

import com.velsavik.sdk.http.volley.VolleyPath;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface MessageService extends GoatService {

    /**
     * The body is posted as given; the interceptor also passes its text through
     * GsonUtils.string2Map, so its keys are signed along with any query parameters, in name order.
     */
    @POST(VolleyPath.reportOpenNotification)
    Call<ResponseBody> reportOpenNotification(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
