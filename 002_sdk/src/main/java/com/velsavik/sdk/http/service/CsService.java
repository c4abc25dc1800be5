/*
 * The "customer" host: customer-service unread status.
 */
package com.velsavik.sdk.http.service;

import com.velsavik.sdk.http.volley.VolleyPath;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

public interface CsService extends GoatService {

    /**
     * Header-only GET: the Call carries no query or body, so its sign rests on gameId, platform,
     * ip and timestamp from the headers alone.
     */
    @GET(VolleyPath.getUnReadStatus)
    Call<ResponseBody> getUnReadStatus(@HeaderMap Map<String, String> headers);
}
