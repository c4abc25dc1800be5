/*
 * The "api" host: accounts, login, config, orders and receipts. Paths come from VolleyPath, and
 * each method uses the HTTP method its VolleyHttpApi twin uses: POST carries the request as a JSON
 * body, GET carries it as query parameters.
 */
package com.velsavik.sdk.http.service;

import com.velsavik.sdk.http.volley.VolleyPath;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Each method only describes a request: the proxy from RetrofitUtils.getService returns a Call
 * that sends nothing until executed or enqueued, and a Call runs once (clone it to repeat).
 * Headers normally come from HeaderFactory.create, which never maps to null, and Retrofit rejects
 * a null header value. RetrofitUtils' interceptor then adds the sign header over these headers
 * plus the query parameters or the body's JSON, so the sign covers exactly what is sent.
 */
public interface ApiService extends GoatService {

    @POST(VolleyPath.bindWithUsernameAndPwd)
    Call<ResponseBody> bindWithUsernameAndPwd(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.changePassword)
    Call<ResponseBody> changePassword(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.createOrder)
    Call<ResponseBody> createOrder(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.forgotPassword)
    Call<ResponseBody> forgotPassword(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Every entry of query becomes a URL parameter with its value written as text; Retrofit throws
     * IllegalArgumentException on a null key or value, so leave an unknown entry out rather than
     * mapping it to null.
     */
    @GET(VolleyPath.generateImUserSig)
    Call<ResponseBody> generateImUserSig(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    /**
     * Header-only GET: with no query parameters and no body, the sign covers just gameId,
     * platform, ip and timestamp taken from the headers.
     */
    @GET(VolleyPath.getAdPosition)
    Call<ResponseBody> getAdPosition(@HeaderMap Map<String, String> headers);

    @GET(VolleyPath.getAvatarList)
    Call<ResponseBody> getAvatarList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @GET(VolleyPath.getBindingStatus)
    Call<ResponseBody> getBindingStatus(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @GET(VolleyPath.getPlayingGameList)
    Call<ResponseBody> getPlayingGameList(@HeaderMap Map<String, String> headers);

    @GET(VolleyPath.getSdkConfig)
    Call<ResponseBody> getSdkConfig(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @GET(VolleyPath.getSdkSwitch)
    Call<ResponseBody> getSdkSwitch(@HeaderMap Map<String, String> headers);

    @GET(VolleyPath.getUserInfo)
    Call<ResponseBody> getUserInfo(@HeaderMap Map<String, String> headers);

    @POST(VolleyPath.loginByPartner)
    Call<ResponseBody> loginByPartner(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.loginByUsernameAndPwd)
    Call<ResponseBody> loginByUsernameAndPwd(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.loginByWam)
    Call<ResponseBody> loginByWam(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * POST with no body parameter: Retrofit still sends an empty request body, so everything this
     * call carries, the authorization token included, travels in the headers.
     */
    @POST(VolleyPath.logout)
    Call<ResponseBody> logout(@HeaderMap Map<String, String> headers);

    @POST(VolleyPath.onlyBindThird)
    Call<ResponseBody> onlyBindThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.onlyLoginByThird)
    Call<ResponseBody> onlyLoginByThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.reportAdBehaviour)
    Call<ResponseBody> reportAdBehaviour(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.sendCaptchaToEmail)
    Call<ResponseBody> sendCaptchaToEmail(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.setCloudCustomData)
    Call<ResponseBody> setCloudCustomData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * As with logout, only the headers go out; the token to sign in with has to be among them, as
     * HeaderFactory.create(context, token) puts it under authorization.
     */
    @POST(VolleyPath.signInWithAccessToken)
    Call<ResponseBody> signInWithAccessToken(@HeaderMap Map<String, String> headers);

    @POST(VolleyPath.signInWithBindThird)
    Call<ResponseBody> signInWithBindThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.signInWithVisitorId)
    Call<ResponseBody> signInWithVisitorId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.updateUserInfo)
    Call<ResponseBody> updateUserInfo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.uploadRoleInfo)
    Call<ResponseBody> uploadRoleInfo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * The Java name differs from its path constant: this posts to
     * VolleyPath.verifyGooglePlayPreRegister.
     */
    @POST(VolleyPath.verifyGooglePlayPreRegister)
    Call<ResponseBody> verifyPreRegisterReceiptData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.verifyReceiptData)
    Call<ResponseBody> verifyReceiptData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST(VolleyPath.verifyReceiptDataWithOrderId)
    Call<ResponseBody> verifyReceiptDataWithOrderId(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
