/*
 * The "games" host: announcements (GET, query parameters).
 */
package com.velsavik.sdk.http.service;

import com.velsavik.sdk.http.volley.VolleyPath;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public interface GameService extends GoatService {

    /**
     * Takes only headers, unlike the two calls below, so its sign covers just the four header
     * fields.
     */
    @GET(VolleyPath.getAnnouncement)
    Call<ResponseBody> getAnnouncement(@HeaderMap Map<String, String> headers);

    /**
     * The entries of query become URL parameters, each value as text; a null key or value makes
     * Retrofit throw IllegalArgumentException before anything is sent.
     */
    @GET(VolleyPath.getAnnouncementDetail)
    Call<ResponseBody> getAnnouncementDetail(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @GET(VolleyPath.getAnnouncementList)
    Call<ResponseBody> getAnnouncementList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);
}
