/*
 * Retrofit callback that turns a raw response body into a Resp<T>, runs side effects chosen by the
 * request URL and then reports to GoatIDispatcherManager. On a successful status the body is read,
 * checked as JSON, decoded by Gson with the given type token and tested with isSuccess. Any step
 * that yields nothing reports the shared bodyIsNull error, and a nonzero errCode reports
 * onFailure. Logout or persistence runs before onSuccess is dispatched. Error statuses and
 * transport failures become plain Exceptions passed to onError.
 */
package com.velsavik.sdk.http.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.utils.ConfigPersisted;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ================================================
 * Description: response callback
 */
public class ResponseCallback<T> implements Callback<ResponseBody> {
    private final Context context;
    private final GoatIDispatcher<T> callback;
    private final TypeToken<Resp<T>> typeToken;
    private final Gson gson;
    /**
     * One shared instance is reported for every missing, empty, unreadable, malformed or
     * undecodable body.
     */
    private final static NullPointerException bodyIsNull = new NullPointerException("Response Body is invalid");

    public ResponseCallback(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        this.context = context;
        this.callback = callback;
        this.gson = new Gson();
        this.typeToken = typeToken;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Without a dispatcher the response is dropped entirely, including the logout and
        // persistence steps below.
        if (callback == null) {
            return;
        }

        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body == null) {
                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            String bodyStr = null;
            try {
                bodyStr = body.string();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the body is released even when reading fails. An
                // IOException leaves bodyStr null, and the empty check below then reports it as an
                // error.
                body.close();
            }

            if (TextUtils.isEmpty(bodyStr)) {
                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            String url = call.request().url().toString();

            // Only a top-level JSON object passes, so an array body such as [1,2] is rejected
            // here.
            if (!isGoodJson(bodyStr)) {
                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            Resp<T> baseBean;
            try {
                baseBean = gson.fromJson(bodyStr, typeToken.getType());
            } catch (JsonParseException e) {
                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            if (baseBean == null) {
                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            if (!baseBean.isSuccess()) {
                GoatIDispatcherManager.getInstance().onFailure(callback, baseBean.getErrCode(), baseBean.getMessage());
                return;
            }

            // The first match wins. config is matched with contains, but userAccount with
            // endsWith, so a URL with anything after userAccount falls through to
            // persistedGoatUser.
            if (url.contains("/api/v1/logOut")) {
                // logout
                AuthManager.logout(context);
            } else if (url.contains("api/v1/config")) {
                ConfigPersisted.persisted(baseBean.getData());
            } else if (url.endsWith("api/v1/userAccount")) {
                // user account info
                AuthManager.persistedGoatUserInfo(context, url, baseBean.getData());
            } else {
                // other requests persist the user
                AuthManager.persistedGoatUser(context, url, baseBean.getData());
            }

            GoatIDispatcherManager.getInstance().onSuccess(callback, baseBean.getMessage(), baseBean.getData());
        } else {
            Exception exception;
            ResponseBody responseBody = response.errorBody();
            if (responseBody != null) {
                // When an error body exists, the message is that body's text. Otherwise
                // response.message() is used.
                String errorStr = null;
                try {
                    errorStr = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    responseBody.close();
                }
                exception = new Exception(TextUtils.isEmpty(errorStr) ? response.message() : errorStr);
            } else {
                exception = new Exception(response.message());
            }
            GoatIDispatcherManager.getInstance().onError(callback, exception);
        }
    }

    private boolean isGoodJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            // The whole rejected body is written to the log.
            Log.e("VelsaVik", "Bad Json : " + json);
            return false;
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (callback == null) {
            return;
        }
        // Only the message of t is kept; its type and stack trace are not passed on, and the
        // message may be null.
        GoatIDispatcherManager.getInstance().onError(callback, new Exception(t.getMessage()));
    }
}
