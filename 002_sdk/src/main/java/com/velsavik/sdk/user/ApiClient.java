/*
 * Builds the SDK's JSON POST calls for account, payment, role-report and push-receipt endpoints
 * and sends them through one shared Volley request queue. Each request method builds a JSONObject
 * body from its arguments or from EnvironmentConfig and UserSessionStore. It passes that body and
 * an integer type code to sendRequest, which picks a URL from UrlProviderV1 or UrlProviderV2 and
 * wraps everything in a GoatJsonRequest; addRequest then puts it on the queue. Results come back
 * through the ResponseListener with the same type code, and Volley failures become fixed text
 * messages. The queue is created lazily from GoatSdk's app context, so that context must exist
 * before the first request.
 */
package com.velsavik.sdk.user;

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
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.EnvironmentConfig;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.user.callback.BaseCallback;
import com.velsavik.sdk.user.callback.ResponseListener;
import com.velsavik.sdk.util.CryptoUtils;
import com.velsavik.sdk.util.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out one shared instance, and that instance owns the Volley queue used by every
 * request method below.
 */
public class ApiClient {

    /**
     * Stays null until getRequestQueue first builds it, and is reused for every later request.
     */
    private RequestQueue requestQueue;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static ApiClient getInstance() {
        if (null == instance) {
            synchronized (ApiClient.class) {
                if (null == instance)
                    instance = new ApiClient();
            }
        }
        return instance;
    }

    /**
     * It is volatile so a thread reading it outside the lock sees a fully constructed ApiClient,
     * which the double-checked locking in getInstance relies on.
     */
    private volatile static ApiClient instance;

    /**
     * init volley request queue
     */
    void initRequestQueue() {
        // Builds the queue now with GoatSdk's app context, instead of waiting for the first
        // request to do it.
        requestQueue = getRequestQueue();
    }

    /**
     * get the volley request queue
     *
     * @return volley Request Queue
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Volley.newRequestQueue also starts the queue's dispatchers, so requests added later
            // run without a separate start call.
            requestQueue = Volley.newRequestQueue(GoatSdk.getInstance().getAppContext());
        }
        return requestQueue;
    }

    /**
     * add request to volley request queue
     *
     * @param req request will be added
     */
    private <T> void addRequest(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Bodies are built by put calls inside a try block. A JSONException is only printed, so the
     * request is still sent with whatever keys were added before the failure.
     */
    void verifyToken(String token, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The type code, 13 here, selects the endpoint URL in the provider classes. It is passed
        // back to the listener so one listener can tell responses apart.
        GoatJsonRequest jsonRequest = sendRequest(13, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    void verifyUserToken(String token, String userId, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonRequest = sendRequest(14, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    void loginWithPassword(String userName, String password, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonRequest = sendRequest(2, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    /**
     * Uses the saved-login body from buildLoginBody, which is null unless provider V1 is active
     * and a saved login qualifies; in that case the request goes out with no body.
     */
    void refreshSession(ResponseListener callback) {
        GoatJsonRequest jsonRequest = sendRequest(10, buildLoginBody(), callback);
        addRequest(jsonRequest);
    }

    void loginWithThirdParty(String openId, String openUserInfo, String type, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", openId);
            jsonObject.put("openUserInfo", openUserInfo);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonRequest = sendRequest(4, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    void loginWithCaptcha(String userName, String password, String captcha, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("password", password);
            // The captcha key is left out when captcha is null or empty, so ("bob","pw","") gives
            // {"username":"bob","password":"pw"}.
            if (!TextUtils.isEmpty(captcha))
                jsonObject.put("captcha", captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonRequest = sendRequest(1, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    void changePassword(String oldPassword, String newPassword, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The old password goes under "password" and the new one under "newPassword";
            // maskSecrets hides both keys when logging.
            jsonObject.put("password", oldPassword);
            jsonObject.put("newPassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonRequest = getInstance().sendRequest(5, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    void logout() {
        // Sent without a body, and a fresh BaseCallback receives the result, so callers get
        // nothing back.
        GoatJsonRequest jsonRequest = sendRequest(6, null, new BaseCallback());
        addRequest(jsonRequest);
    }

    /**
     * openUserInfo comes first here but is passed to its own slot in buildLoginRequest. Username,
     * password and captcha are passed as null.
     */
    void loginByOpenId(String openUserInfo, String openId, String type, ResponseListener mResponseListener) {
        GoatJsonRequest request = buildLoginRequest(null, null, openId, type, null, openUserInfo, mResponseListener);
        addRequest(request);
    }

    void loginByAccount(String userName, String password, String captcha, ResponseListener mResponseListener) {
        // Account logins always send type "common", so ("bob","pw",null) yields
        // {"username":"bob","password":"pw","type":"common"}.
        GoatJsonRequest request = buildLoginRequest(userName, password, null, "common", captcha, null, mResponseListener);
        addRequest(request);
    }

    void reportDeviceInit() {
        // The advertising ID lookup blocks, so it runs on a Bolts background thread. When an ID is
        // found it is saved in UserSessionStore for later use.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GoatSdk.getInstance().getAppContext());
                if (null != adInfo) {
                    UserSessionStore.getInstance().setAdvertisingId(adInfo.getId());
                    return adInfo.getId();
                } else {
                    return "";
                }
            }
        }).continueWith(new Continuation<String, Void>() {
            // continueWith runs even when the first task failed, for example when the ID lookup
            // throws. The device-init report is therefore sent whether or not an ID was obtained;
            // its body holds only gameId and gameKey.
            @Override
            public Void then(Task<String> task) throws Exception {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("gameId", EnvironmentConfig.getInstance().getGameId());
                jsonObject.put("gameKey", EnvironmentConfig.getInstance().getGameKey());

                GoatJsonRequest request = sendRequest(0, jsonObject, new BaseCallback());
                addRequest(request);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Uses the same saved-login body as refreshSession, sent with code 3; the two calls differ
     * only in the endpoint selected.
     */
    void requestSessionInfo(ResponseListener callback) {
        GoatJsonRequest jsonRequest = sendRequest(3, buildLoginBody(), callback);
        addRequest(jsonRequest);
    }

    /**
     * Fields are added in pairs only when both halves are non-empty: a username without a password
     * sends neither, and an openId without openUserInfo sends neither. type is always written. The
     * request is built but not queued, so callers must pass it to addRequest.
     */
    private GoatJsonRequest buildLoginRequest(String userName, String password, String openId, String type, String captcha, String openUserInfo, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                jsonObject.put("username", userName);
                jsonObject.put("password", password);
            }
            if (!TextUtils.isEmpty(captcha)) {
                jsonObject.put("captcha", captcha);
            }

            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openUserInfo)) {
                jsonObject.put("openId", openId);
                jsonObject.put("openUserInfo", openUserInfo);
            }
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendRequest(7, jsonObject, mResponseListener);
    }

    void checkUsername(String username, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonRequest = sendRequest(8, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    void registerAccount(String userName, String password, String captcha, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("password", password);
            // Unlike loginWithCaptcha, this method puts captcha into the body without checking
            // whether it is empty.
            jsonObject.put("captcha", captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonRequest = sendRequest(9, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    /**
     * aliasId and userId come from the stored session, not from the arguments, and serverId is
     * sent as a string, so 12 becomes "12".
     */
    void reportRoleInfo(int serverId, String serverName, String roleId, String roleName, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("aliasId", UserSessionStore.getInstance().getAliasId());
            jsonObject.put("userId", UserSessionStore.getInstance().getUserId());
            jsonObject.put("gameId", EnvironmentConfig.getInstance().getGameId());
            jsonObject.put("rId", roleId);
            jsonObject.put("rName", roleName);
            jsonObject.put("sId", serverId + "");
            jsonObject.put("sName", serverName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest request = sendRequest(11, jsonObject, mResponseListener);
        addRequest(request);
    }

    void getUserInfo(String user_id, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonRequest = sendRequest(15, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    void getAccountInfo(ResponseListener mResponseListener) {
        // Code 300 with no body; the endpoint alone decides what comes back.
        GoatJsonRequest jsonRequest = sendRequest(300, null, mResponseListener);
        addRequest(jsonRequest);
    }

    void reportLog(String log, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("info", log);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonRequest = sendRequest(16, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    /**
     * putOpt skips null values, so any entity field that is null is left out of the body instead
     * of causing an error. payEntity itself must be non-null, because a NullPointerException from
     * its getters is not caught by the JSONException handler.
     */
    void createOrder(GoatPayEntity payEntity, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("gameId", EnvironmentConfig.getInstance().getGameId());
            jsonObject.putOpt("skuId", payEntity.getSkuId());
            jsonObject.putOpt("skuDesc", payEntity.getSkuDesc());
            jsonObject.putOpt("amount", payEntity.getAmount());
            jsonObject.putOpt("currency", payEntity.getCurrency());
            jsonObject.putOpt("serverId", payEntity.getServerId());
            jsonObject.putOpt("serverName", payEntity.getServerName());
            jsonObject.putOpt("roleId", payEntity.getRoleId());
            jsonObject.putOpt("roleName", payEntity.getRoleName());
            jsonObject.putOpt("roleLevel", payEntity.getRoleLevel());
            jsonObject.putOpt("cpOrderId", payEntity.getCpOrderId());
            jsonObject.putOpt("ext", payEntity.getExt());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonRequest = sendRequest(100, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    void verifyOrder(String orderId, String type, String receipt, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("signature", type);
            jsonObject.put("receiptData", receipt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same body layout as verifyReceipt; only the code differs, 101 here against 102 there.
        GoatJsonRequest jsonRequest = sendRequest(101, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    void verifyReceipt(String orderId, String type, String receipt, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("signature", type);
            jsonObject.put("receiptData", receipt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoatJsonRequest jsonRequest = sendRequest(102, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    /**
     * Combines the receipt fields with the same optional order fields as createOrder, so payEntity
     * must also be non-null here.
     */
    void submitPurchase(String signature, String receipt, GoatPayEntity payEntity, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("signature", signature);
            jsonObject.put("receiptData", receipt);
            jsonObject.putOpt("gameId", EnvironmentConfig.getInstance().getGameId());
            jsonObject.putOpt("skuId", payEntity.getSkuId());
            jsonObject.putOpt("skuDesc", payEntity.getSkuDesc());
            jsonObject.putOpt("amount", payEntity.getAmount());
            jsonObject.putOpt("currency", payEntity.getCurrency());
            jsonObject.putOpt("serverId", payEntity.getServerId());
            jsonObject.putOpt("serverName", payEntity.getServerName());
            jsonObject.putOpt("roleId", payEntity.getRoleId());
            jsonObject.putOpt("roleName", payEntity.getRoleName());
            jsonObject.putOpt("roleLevel", payEntity.getRoleLevel());
            jsonObject.putOpt("cpOrderId", payEntity.getCpOrderId());
            jsonObject.putOpt("ext", payEntity.getExt());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonRequest = sendRequest(103, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    void reportPushReceipt(String messageId, String date, ResponseListener mResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The token comes from EnvironmentConfig, not from the user session, and os_name is
            // always "android".
            jsonObject.put("token", EnvironmentConfig.getInstance().getToken());
            jsonObject.put("message_id", messageId);
            jsonObject.put("date", date);
            jsonObject.put("os_name", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GoatJsonRequest jsonRequest = sendRequest(400, jsonObject, mResponseListener);
        addRequest(jsonRequest);
    }

    /**
     * The provider flag is read on every call, so changing it in EnvironmentConfig only affects
     * requests built afterwards. The returned request is not queued here.
     */
    public GoatJsonRequest sendRequest(final int type, final JSONObject jsonRequest, final ResponseListener listener) {
        String url;
        if (EnvironmentConfig.getInstance().isUseProviderV1())
            url = UrlProviderV1.buildUrl(type);
        else
            url = UrlProviderV2.buildUrl(type);
        return new GoatJsonRequest(Request.Method.POST,
                url,
                jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The listener runs before the logging, so an exception thrown from it
                        // skips the log line. The logged body goes through maskSecrets, so
                        // password, newPassword and token values do not reach the log.
                        listener.onResponse(type, response);
                        if (EnvironmentConfig.getInstance().isLogEnabled()) {
                            if (EnvironmentConfig.getInstance().isUseProviderV1())
                                Logger.info("response url: " + UrlProviderV1.buildUrl(type)
                                        + "\nresponse jsonRequest: " + maskSecrets(jsonRequest)
                                        + "\nresponse onResponse: " + response.toString());
                            else
                                Logger.info("response url: " + UrlProviderV2.buildUrl(type)
                                        + "\nresponse jsonRequest: " + maskSecrets(jsonRequest)
                                        + "\nresponse onResponse: " + response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The isLogEnabled check used for successful responses is not applied
                        // here; the URL is passed to Logger on every error.
                        if (EnvironmentConfig.getInstance().isUseProviderV1())
                            Logger.info("onErrorResponse url: " + UrlProviderV1.buildUrl(type));
                        else
                            Logger.info("onErrorResponse url: " + UrlProviderV2.buildUrl(type));
                        // Uses exact class comparison rather than instanceof, so each listed
                        // Volley class matches only itself. ClientError and ServerError, or
                        // NoConnectionError and NetworkError, therefore get their own messages,
                        // and any other subclass falls to "unexpected error".
                        Class<?> errorClass = error.getClass();
                        if (errorClass.equals(AuthFailureError.class)) {
                            listener.onError(type, "Authentication failure when performing a Request.");
                        } else if (errorClass.equals(NetworkError.class)) {
                            listener.onError(type, "Network error");
                        } else if (errorClass.equals(NoConnectionError.class)) {
                            listener.onError(type, "No connection could be established.");
                        } else if (errorClass.equals(ParseError.class)) {
                            listener.onError(type, "Server's response could not be parsed.");
                        } else if (errorClass.equals(ClientError.class)) {
                            listener.onError(type, "Server responded with an error response indicating that the client has erred.");
                        } else if (errorClass.equals(ServerError.class)) {
                            listener.onError(type, "Server responded with an error response.");
                        } else if (errorClass.equals(TimeoutError.class)) {
                            listener.onError(type, "Connection or the socket timed out.");
                        } else {
                            listener.onError(type, "unexpected error");
                        }
                    }
                });
    }

    /**
     * Request body text for logging, with password and token values hidden.
     */
    private static String maskSecrets(JSONObject body) {
        // A null body, as sent by logout or getAccountInfo, is shown as "no body".
        if (null == body)
            return "no body";
        try {
            // Parsing the string form gives a separate object, so masking never changes the body
            // that was sent. For example, {"username":"bob","password":"pw"} is logged as
            // {"username":"bob","password":"***"}.
            JSONObject masked = new JSONObject(body.toString());
            for (String key : new String[]{"password", "newPassword", "token"}) {
                if (masked.has(key))
                    masked.put(key, "***");
            }
            return masked.toString();
        } catch (JSONException e) {
            // Any parse failure here also results in "no body" rather than an exception reaching
            // the response handler.
            return "no body";
        }
    }

    /**
     * Builds the body for a login with the locally saved account; returns null when
     * provider V1 is not in use or no saved login is usable.
     */
    private JSONObject buildLoginBody() {
        // The stored login type is compared against facebook, then google, then email. A branch is
        // used only if its stored credentials are non-empty; otherwise the body stays null.
        JSONObject bodyObject = null;
        if (EnvironmentConfig.getInstance().isUseProviderV1()) {
            try {
                if ("facebook".equals(UserSessionStore.getInstance().getLocalLoginType())
                        && !TextUtils.isEmpty(UserSessionStore.getInstance().getFbOpenId())) {
                    // A facebook login yields {"openId":<stored id>,"type":"facebook"}, and the
                    // google branch builds the same shape from its own stored ID.
                    bodyObject = new JSONObject();
                    bodyObject.put("openId", UserSessionStore.getInstance().getFbOpenId());
                    bodyObject.put("type", "facebook");
                } else if ("google".equals(UserSessionStore.getInstance().getLocalLoginType())
                        && !TextUtils.isEmpty(UserSessionStore.getInstance().getGpOpenId())) {
                    bodyObject = new JSONObject();
                    bodyObject.put("type", "google");
                    bodyObject.put("openId", UserSessionStore.getInstance().getGpOpenId());
                } else if ("email".equals(UserSessionStore.getInstance().getLocalLoginType())
                        && !TextUtils.isEmpty(UserSessionStore.getInstance().getUserName())
                        && !TextUtils.isEmpty(UserSessionStore.getInstance().getUserPassword())) {
                    // RSA 加密后发送
                    String encryptedPassword = CryptoUtils.encrypt(UserSessionStore.getInstance().getUserPassword(),
                            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv56tbZLalblXck4vutdCLqaMqSczc3KB2HK+HDx/Qh0ZQibyScGI4cMWrkXZim1WkSviC7r3bZYiqRWrlMAQ48UK3Zk7whuL/8ry3S+XM26z7wWEJABGipqTeVHoR5gVXvloy7OWfLwDN+DQcMg4G4RaV37LKaLUlahETMzAJmlx9ANCfb7bsOsfi5N4Q++4wDj/R13a7FfsXFup5ou2xipT3a6YEMz8D4HKn5hwj2xf4uYhtsWTbHXpCFNaFdBdtmLCCtWWk4Yfmhz1Ut33XWYOTp4DBYo0MdqJxpiReVNuYEqrqsWZRd2h1ikd3fcM9uB5yOdfYAD+DokaZO2d3wIDAQAB");
                    // If CryptoUtils.encrypt returns an empty result, bodyObject stays null, so
                    // the stored password never goes into the body unencrypted.
                    if (!TextUtils.isEmpty(encryptedPassword)) {
                        bodyObject = new JSONObject();
                        bodyObject.put("type", "email");
                        bodyObject.put("username", UserSessionStore.getInstance().getUserName());
                        bodyObject.put("password", encryptedPassword);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one thrown during encryption, is only printed, and the
                // method returns whatever body exists at that point, possibly null.
                e.printStackTrace();
            }
        }

        return bodyObject;
    }
}
