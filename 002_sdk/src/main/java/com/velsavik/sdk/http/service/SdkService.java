/*
 * The "sdk" host: Adjust id and push token uploads.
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

/**
 * Both uploads are POSTs with a body and share the host registered for this class in
 * RetrofitUtils, or the api host when none was registered; the GOAT_SERVER_URL meta-data overrides
 * either.
 */
public interface SdkService extends GoatService {

    @POST(VolleyPath.uploadAdjustId)
    Call<ResponseBody> uploadAdjustId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.uploadFirebaseToken)
    Call<ResponseBody> uploadFirebaseToken(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
