/*
 * Sends the SDK's device, account, session, role, payment and message calls to a backend as POST
 * requests with JSON bodies, all through one shared Volley queue. Each call method fills a
 * JSONObject and passes it to buildRequest with an integer code and a ResponseCallback.
 * buildRequest picks the URL from one of two URL builders based on GameConfig.isDomainGo and wraps
 * everything in a GoatJsonRequest. addToRequestQueue then enqueues it, and replies return as
 * callback.onResponse(code, json) or callback.onError(code, message). Stored login data, ids and
 * tokens are read from the UserSessionStore and GameConfig singletons at the moment each call is
 * made.
 */
package com.velsavik.sdk.api;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velsavik.sdk.callback2.BaseCallback;
import com.velsavik.sdk.callback2.ResponseCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.GameConfig;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.task.Continuation;
import com.velsavik.sdk.task.Task;
import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.RsaUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; it owns the request queue that every call
 * method sends through.
 */
public class ApiClient {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ApiClient instance;

    /**
     * Checks once without the lock and again inside it, so only the first callers pay for
     * synchronization and at most one instance is ever created.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Created lazily by getRequestQueue; every request built by this client is sent through this
     * one queue.
     */
    private RequestQueue requestQueue;

    /**
     * Creates the queue up front instead of on the first request; if a queue already exists it is
     * kept.
     */
    void initQueue() {
        requestQueue = getRequestQueue();
    }

    /**
     * The first call reads the context from GoatSdkManager to create the Volley queue, so that
     * manager must already hold a context by then.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(GoatSdkManager.getInstance().getContext());
        }
        return requestQueue;
    }

    /**
     * Enqueuing is what actually sends a request; a GoatJsonRequest from buildRequest that never
     * reaches this method is never sent.
     */
    private <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Looks up the advertising ID inside Task.call, then sends the device report with code 0 from
     * a continuation that runs on Task.executor.
     */
    void reportDevice() {
        Task.call(new Callable<String>() {
            public String getAdvertisingId() throws Exception{
                // The ID is stored in UserSessionStore before it is returned, and an empty string
                // is returned when no info object comes back.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GoatSdkManager.getInstance().getContext());
                if (adInfo != null) {
                    UserSessionStore.getInstance().setAdvertisingId(adInfo.getId());
                    return adInfo.getId();
                } else {
                    return "";
                }
            }

            @Override
            public String call() throws Exception {
                return getAdvertisingId();
            }
        }) .continueWith(new Continuation<String, Task<Void>>() {
            @Override
            public Task<Void> then(Task<String> task) throws Exception {
                JSONObject body = new JSONObject();
                body.put("gameId", GameConfig.getInstance().getGameId());
                body.put("gameKey", GameConfig.getInstance().getGameKey());
                GoatJsonRequest request = buildRequest(0, body, new BaseCallback());
                addToRequestQueue(request);
                return null;
            }
        }, Task.executor);
    }

    void fetchSession(ResponseCallback callback) {
        // The body is null when buildCachedCredentials finds no usable stored login, and the
        // request is then built with a null body under code 3.
        JSONObject body = buildCachedCredentials();
        GoatJsonRequest request = buildRequest(3, body, callback);
        addToRequestQueue(request);
    }

    void verifyToken(String token, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        // A JSONException here is only printed. The request is still built and sent with whatever
        // keys were added before the failure; the other call methods handle it the same way.
        try {
            body.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(13, body, callback);
        addToRequestQueue(request);
    }

    /**
     * Sends both token and userId under code 14, where verifyToken sends only the token under code
     * 13.
     */
    void verifyUserToken(String token, String userId, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(14, body, callback);
        addToRequestQueue(request);
    }

    /**
     * The password is sent exactly as passed in, unlike the cached email login in
     * buildCachedCredentials, which RSA-encrypts it first.
     */
    void loginWithPassword(String username, String password, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(2, body, callback);
        addToRequestQueue(request);
    }

    void fetchAccountInfo(ResponseCallback callback) {
        // Uses the same cached-credential body as fetchSession, but under code 10.
        JSONObject body = buildCachedCredentials();
        GoatJsonRequest request = buildRequest(10, body, callback);
        addToRequestQueue(request);
    }

    /**
     * Returns null unless isDomainGo is true and the stored login type has its matching data.
     * Facebook and google send the type plus the stored open id. Email sends the username and the
     * stored password encrypted to Base64 with the embedded RSA public key. For example, login
     * type "google" with an empty stored open id matches no branch and yields null. Any exception
     * is printed, and whatever body was built up to that point is returned.
     */
    private JSONObject buildCachedCredentials() {
        //has any login credential cached? include them in http body
        JSONObject body = null;
        if (GameConfig.getInstance().isDomainGo()) {
            try {
                if ("facebook".equals(UserSessionStore.getInstance().getLocalLoginType()) && !TextUtils.isEmpty(UserSessionStore.getInstance().getFbOpenId())) {
                    body = new JSONObject();
                    body.put("openId", UserSessionStore.getInstance().getFbOpenId());
                    body.put("type", "facebook");
                } else if ("google".equals(UserSessionStore.getInstance().getLocalLoginType()) && !TextUtils.isEmpty(UserSessionStore.getInstance().getGpOpenId())) {
                    body = new JSONObject();
                    body.put("type", "google");
                    body.put("openId", UserSessionStore.getInstance().getGpOpenId());
                } else if ("email".equals(UserSessionStore.getInstance().getLocalLoginType()) && !TextUtils.isEmpty(UserSessionStore.getInstance().getUserName()) && !TextUtils.isEmpty(UserSessionStore.getInstance().getUserPassword())) {
                    String encodePassword = RsaUtils.rsaEncryptToBase64(UserSessionStore.getInstance().getUserPassword(),
                            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv56tbZLalblXck4vutdCLqaMqSczc3KB2HK+HDx/Qh0ZQibyScGI4cMWrkXZim1WkSviC7r3bZYiqRWrlMAQ48UK3Zk7whuL/8ry3S+XM26z7wWEJABGipqTeVHoR5gVXvloy7OWfLwDN+DQcMg4G4RaV37LKaLUlahETMzAJmlx9ANCfb7bsOsfi5N4Q++4wDj/R13a7FfsXFup5ou2xipT3a6YEMz8D4HKn5hwj2xf4uYhtsWTbHXpCFNaFdBdtmLCCtWWk4Yfmhz1Ut33XWYOTp4DBYo0MdqJxpiReVNuYEqrqsWZRd2h1ikd3fcM9uB5yOdfYAD+DokaZO2d3wIDAQAB");
                    // If encryption gives an empty result, the body stays null and no email
                    // credentials are sent.
                    if (!TextUtils.isEmpty(encodePassword)) {
                        body = new JSONObject();
                        body.put("type", "email");
                        body.put("username", UserSessionStore.getInstance().getUserName());
                        body.put("password", encodePassword);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    /**
     * The token is sent under the key openUserInfo, next to openId and type, with code 4.
     */
    void bindThirdParty(String openId, String token, String type, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("openId", openId);
            body.put("openUserInfo", token);
            body.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(4, body, callback);
        addToRequestQueue(request);
    }

    /**
     * The captcha key is left out when captcha is null or empty. For example, ("a@b", "pw", "")
     * sends only username and password under code 1.
     */
    void loginWithCaptcha(String email, String password, String captcha, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", email);
            body.put("password", password);
            if (!TextUtils.isEmpty(captcha)) {
                body.put("captcha", captcha);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(1, body, callback);
        addToRequestQueue(request);
    }

    /**
     * The old password goes under "password" and the new one under "newPassword"; describeBody
     * masks both keys in debug logs. The request goes out under code 5.
     */
    void changePassword(String oldPassword, String newPassword, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("password", oldPassword);
            body.put("newPassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = getInstance().buildRequest(5, body, callback);
        addToRequestQueue(request);
    }

    void logout() {
        // Sends no body, and BaseCallback takes the reply because the result is not used.
        GoatJsonRequest request = buildRequest(6, null, new BaseCallback());
        addToRequestQueue(request);
    }

    /**
     * thirdPartyLogin and registerAccount share buildRegisterRequest and code 7; they differ only
     * in which arguments are null and in the type value.
     */
    void thirdPartyLogin(String token, String openId, String type, ResponseCallback callback) {
        GoatJsonRequest request = buildRegisterRequest(null, null, openId, type, null, token, callback);
        addToRequestQueue(request);
    }

    void registerAccount(String email, String password, String captcha, ResponseCallback callback) {
        GoatJsonRequest request = buildRegisterRequest(email, password, null, "common", captcha, null, callback);
        addToRequestQueue(request);
    }

    /**
     * Each related pair of fields is added only when both halves are non-empty, so a half-filled
     * pair is dropped without error, while type is always added. For example, thirdPartyLogin("t",
     * "id", "google") gives {"openId":"id","openUserInfo":"t","type":"google"}.
     * registerAccount("a@b", "pw", "1234") gives username, password, captcha and type "common".
     */
    private GoatJsonRequest buildRegisterRequest(String username, String password, String openId, String type, String captcha, String openUserInfo, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                body.put("username", username);
                body.put("password", password);
            }
            if (!TextUtils.isEmpty(captcha)) {
                body.put("captcha", captcha);
            }
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openUserInfo)) {
                body.put("openId", openId);
                body.put("openUserInfo", openUserInfo);
            }
            body.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(7, body, callback);
        return request;
    }

    /**
     * Sends only the username, under code 8.
     */
    void checkUsername(String username, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(8, body, callback);
        addToRequestQueue(request);
    }

    /**
     * Unlike loginWithCaptcha, captcha is put here with no emptiness check; the request goes out
     * under code 9.
     */
    void registerWithCaptcha(String email, String password, String captcha, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", email);
            body.put("password", password);
            body.put("captcha", captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(9, body, callback);
        addToRequestQueue(request);
    }


    /**
     * aliasId, userId and gameId are read from the stores at call time, so whatever they hold at
     * that moment is what gets sent under code 11.
     */
    void reportRole(int serverId, String serverName, String roleId, String roleName, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("aliasId", UserSessionStore.getInstance().getAliasId());
            body.put("userId", UserSessionStore.getInstance().getUserId());
            body.put("gameId", GameConfig.getInstance().getGameId());
            body.put("rId", roleId);
            body.put("rName", roleName);
            // Concatenating with an empty string turns the int into a JSON string, so serverId 7
            // is sent as "7".
            body.put("sId", serverId + "");
            body.put("sName", serverName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(11, body, callback);
        addToRequestQueue(request);
    }

    void fetchConfig(ResponseCallback callback) {
        // Sends no body, under code 12.
        GoatJsonRequest request = buildRequest(12, null, callback);
        addToRequestQueue(request);
    }

    /**
     * Sends only the userId, under code 15.
     */
    void queryUserInfo(String userId, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(15, body, callback);
        addToRequestQueue(request);
    }

    void fetchGameInfo(ResponseCallback callback) {
        // Sends no body, under code 300.
        GoatJsonRequest request = buildRequest(300, null, callback);
        addToRequestQueue(request);
    }

    /**
     * The log text is sent under the key "info", with code 16.
     */
    void reportLog(String data, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("info", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(16, body, callback);
        addToRequestQueue(request);
    }


    void createOrder(GoatPayEntity payEntity, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // putOpt skips null values, so missing entity fields are left out of the body rather
            // than sent as JSON null; the order request uses code 100.
            body.putOpt("gameId", GameConfig.getInstance().getGameId());
            body.putOpt("skuId", payEntity.getSkuId());
            body.putOpt("skuDesc", payEntity.getSkuDesc());
            body.putOpt("amount", payEntity.getAmount());
            body.putOpt("currency", payEntity.getCurrency());
            body.putOpt("serverId", payEntity.getServerId());
            body.putOpt("serverName", payEntity.getServerName());
            body.putOpt("roleId", payEntity.getRoleId());
            body.putOpt("roleName", payEntity.getRoleName());
            body.putOpt("roleLevel", payEntity.getRoleLevel());
            body.putOpt("cpOrderId", payEntity.getCpOrderId());
            body.putOpt("ext", payEntity.getExt());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(100, body, callback);
        addToRequestQueue(request);
    }

    /**
     * purchaseToken goes under "orderId", skuId under "signature" and productId under
     * "receiptData". verifyReceiptData builds the same body but uses code 102 instead of 101.
     */
    void verifyPurchase(String purchaseToken, String skuId, String productId, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("orderId", purchaseToken);
            body.put("signature", skuId);
            body.put("receiptData", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(101, body, callback);
        addToRequestQueue(request);
    }

    /**
     * Puts the two purchase strings under "signature" and "receiptData" with put, then adds the
     * same entity fields as createOrder with putOpt, under code 103.
     */
    void submitOrder(String purchaseToken, String skuId, GoatPayEntity payEntity, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("signature", purchaseToken);
            body.put("receiptData", skuId);
            body.putOpt("gameId", GameConfig.getInstance().getGameId());
            body.putOpt("skuId", payEntity.getSkuId());
            body.putOpt("skuDesc", payEntity.getSkuDesc());
            body.putOpt("amount", payEntity.getAmount());
            body.putOpt("currency", payEntity.getCurrency());
            body.putOpt("serverId", payEntity.getServerId());
            body.putOpt("serverName", payEntity.getServerName());
            body.putOpt("roleId", payEntity.getRoleId());
            body.putOpt("roleName", payEntity.getRoleName());
            body.putOpt("roleLevel", payEntity.getRoleLevel());
            body.putOpt("cpOrderId", payEntity.getCpOrderId());
            body.putOpt("ext", payEntity.getExt());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(103, body, callback);
        addToRequestQueue(request);
    }

    void verifyReceiptData(String purchaseToken, String skuId, String productId, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("orderId", purchaseToken);
            body.put("signature", skuId);
            body.put("receiptData", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(102, body, callback);
        addToRequestQueue(request);
    }

    /**
     * The token comes from GameConfig.getFireToken, os_name is always "android", and the request
     * goes out under code 400.
     */
    void submitMessageReceipt(String messageId, String date, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", GameConfig.getInstance().getFireToken());
            body.put("message_id", messageId);
            body.put("date", date);
            body.put("os_name", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest request = buildRequest(400, body, callback);
        addToRequestQueue(request);
    }

    // masks credential fields so the request body can be logged
    private static String describeBody(JSONObject body) {
        // A null body is logged as "no body", which covers the calls that send nothing.
        if (body == null) {
            return "no body";
        }
        try {
            // The copy is made by serializing and reparsing, so masking never touches the body
            // that is actually sent. Only top-level keys are masked:
            // {"username":"a","password":"x"} becomes {"username":"a","password":"***"}.
            JSONObject copy = new JSONObject(body.toString());
            if (copy.has("password")) {
                copy.put("password", "***");
            }
            if (copy.has("newPassword")) {
                copy.put("newPassword", "***");
            }
            if (copy.has("token")) {
                copy.put("token", "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            return "***";
        }
    }

    /**
     * code picks the URL and is also passed back to the callback, so one callback can tell replies
     * apart; body may be null, and callback must be non-null because both listeners call it
     * directly.
     */
    public GoatJsonRequest buildRequest(final int code, final JSONObject body, final ResponseCallback callback) {
        String url;
        // The URL builder is chosen once, when the request is built, from the isDomainGo value at
        // that moment.
        if (GameConfig.getInstance().isDomainGo()) {
            url = EndpointUrlBuilder.buildUrl(code);
        } else {
            url = BaseUrlBuilder.buildUrl(code);
        }
        GoatJsonRequest request = new GoatJsonRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The callback runs before any debug logging, so the log line appears
                        // after the caller has handled the reply.
                        callback.onResponse(code, response);
                        if (GameConfig.getInstance().isDebug()) {
                            // The logged URL is rebuilt when the reply arrives, using the
                            // isDomainGo value at that time rather than the one used when the
                            // request was built.
                            if (GameConfig.getInstance().isDomainGo()) {
                                GoatLog.info("response url: " + EndpointUrlBuilder.buildUrl(code) + "\n" +
                                "response jsonRequest: " + describeBody(body) + "\n" +
                                "response onResponse: " + response.toString());
                            } else {
                                GoatLog.info("response url: " + BaseUrlBuilder.buildUrl(code) + "\n" +
                                        "response jsonRequest: " + describeBody(body) + "\n" +
                                        "response onResponse: " + response.toString());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (GameConfig.getInstance().isDomainGo()) {
                            GoatLog.info("onErrorResponse url: " + EndpointUrlBuilder.buildUrl(code));
                        } else {
                            GoatLog.info("onErrorResponse url: " + BaseUrlBuilder.buildUrl(code));
                        }
                        // Classes are compared by exact equality, not instanceof. Volley's
                        // NoConnectionError, a subclass of NetworkError, therefore gets its own
                        // message, and any subclass not listed falls through to "unexpected
                        // error". Only a fixed message reaches the callback, never the status code
                        // or the error body.
                        Class<?> errClass =  volleyError.getClass();
                        if (errClass.equals(AuthFailureError.class)) {
                            callback.onError(code, "Authentication failure when performing a Request.");
                        } else if (errClass.equals(NetworkError.class)) {
                            callback.onError(code, "Network error");
                        } else if (errClass.equals(NoConnectionError.class)) {
                            callback.onError(code, "No connection could be established.");
                        } else if (errClass.equals(ParseError.class)) {
                            callback.onError(code, "Server's response could not be parsed.");
                        } else if (errClass.equals(ClientError.class)) {
                            callback.onError(code, "Server responded with an error response indicating that the client has erred.");
                        } else if (errClass.equals(ServerError.class)) {
                            callback.onError(code, "Server responded with an error response.");
                        } else if (errClass.equals(TimeoutError.class)) {
                            callback.onError(code, "Connection or the socket timed out.");
                        } else {
                            callback.onError(code, "unexpected error");
                        }
                    }
                });
        return request;
    }
}
