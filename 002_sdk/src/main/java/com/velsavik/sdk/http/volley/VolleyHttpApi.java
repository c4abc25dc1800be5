/*
 * Sends the SDK's HTTP calls through a request queue and turns each JSON reply into a typed
 * Resp<T> result for a GoatIDispatcher callback. Every public endpoint method picks a path from
 * VolleyPath and a method code, then goes through obtainGetRequest or obtainPostRequest into
 * obtainRequest. obtainRequest builds the URL with makeUrl, queues a VolleyJsonRequest and
 * attaches one success listener and one error listener. On a good reply the gson field parses the
 * text with the caller's type token, and some paths store the data through AuthManager or
 * ConfigPersisted before success is reported. Failures are turned into a short message and
 * reported through GoatIDispatcherManager.
 */
package com.velsavik.sdk.http.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.utils.ConfigPersisted;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class VolleyHttpApi {
    
    /**
     * Base address that every VolleyPath entry is appended to; VolleyUtils builds it as scheme
     * plus host, so one instance serves exactly one host.
     */
    private final String url;
    /**
     * Created once per instance and reused by the success listener of every request, which calls
     * gson.fromJson with the reply text and the caller's type token to get a Resp<T>.
     */
    private final Gson gson;
    
    /**
     * Stays null until getRequestQueue or init runs with a Context; after that the same queue
     * carries every request of this instance.
     */
    private RequestQueue requestQueue;
    
    public VolleyHttpApi(String url) {
        this.url = url;
        this.gson = new Gson();
    }
    
    
    /**
     * Every request of this class passes through here, so all of them share the one queue held in
     * requestQueue.
     */
    private <T> void addToRequestQueue(Context context, Request<T> req) {
        
        getRequestQueue(context).add(req);
    }
    
    
    /**
     * Builds the queue lazily from the Context given on the first call; later calls ignore their
     * Context and return the same queue.
     */
    private RequestQueue getRequestQueue(Context context) {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(context);
        }
        
        return this.requestQueue;
    }
    
    
    /**
     * GET 请求把参数拼到 URL 上，POST (method == 1) 直接返回原地址
     */
    private String makeUrl(String url, int method, GoatReqBody body) {
        if (method == 1) return url;
        
        // The body is turned into JSON and read back as a string map, so only fields that survive
        // that round trip become query parameters; a null or empty map returns the URL unchanged,
        // with no '?'.
        final Map<String, String> bodyMap = GsonUtils.string2Map(GsonUtils.toJson(body));
        if (bodyMap == null || bodyMap.size() == 0) return url;
        
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        stringBuilder.append("?");
        Set<String> keys = bodyMap.keySet();
        
        // Pairs are written in the map's iteration order; each value is URL-encoded as UTF-8 and
        // followed by '&'.
        for (String key : keys) {
            try {
                stringBuilder.append(key);
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(bodyMap.get(key), "UTF-8"));
                stringBuilder.append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Cuts the final character, which is the '&' after the last pair; e.g. base plus
        // /api/v1/checkBind with {uid=7, lang=en} gives .../api/v1/checkBind?uid=7&lang=en, with
        // pair order following the map.
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }
    
    
    /**
     * 绑定用户名密码
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void bindWithUsernameAndPwd(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // POST to the binding path that onlyBindThird also uses; the URL matches no special branch
        // in obtainRequest, so successful data goes to AuthManager.persistedGoatUser before
        // onSuccess.
        obtainPostRequest(context, VolleyPath.bindWithUsernameAndPwd, body, dispatcher, token);
    }
    
    
    /**
     * 用户修改密码
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void changePassword(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST, so the body travels only as the JSON payload and the URL keeps no query string.
        obtainPostRequest(context, VolleyPath.changePassword, body, dispatcher, token);
    }
    
    
    /**
     * 创建订单
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void createOrder(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST; no response branch covers the order path, so the returned data is passed to
        // AuthManager.persistedGoatUser before the callback sees it.
        obtainPostRequest(context, VolleyPath.createOrder, body, dispatcher, token);
    }
    
    
    /**
     * 忘记密码，重置密码
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void forgotPassword(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST to the reset path; it gets the same persistedGoatUser handling on success as other
        // paths without their own branch.
        obtainPostRequest(context, VolleyPath.forgotPassword, body, dispatcher, token);
    }
    
    
    /**
     * 获取聊天UserSig
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void generateImUserSig(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET, so makeUrl moves the body's fields into the query string; the same body is still
        // handed to VolleyJsonRequest, which uses it for the payload and the signature.
        obtainGetRequest(context, VolleyPath.generateImUserSig, body, dispatcher, token);
    }
    
    
    /**
     * 内宣位孔配置
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getAdPosition(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET; query parameters come from the body fields.
        obtainGetRequest(context, VolleyPath.getAdPosition, body, dispatcher, token);
    }
    
    
    /**
     * 获取公告
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getAnnouncement(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET; this path sits outside /api/v1 and has no special branch, so success data goes to
        // AuthManager.persistedGoatUser.
        obtainGetRequest(context, VolleyPath.getAnnouncement, body, dispatcher, token);
    }
    
    
    /**
     * 获取公告详情
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getAnnouncementDetail(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET against the notification detail path; parameters from the body become the query
        // string.
        obtainGetRequest(context, VolleyPath.getAnnouncementDetail, body, dispatcher, token);
    }
    
    
    /**
     * 获取公告列表
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getAnnouncementList(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET against the notification list path, handled like the detail call.
        obtainGetRequest(context, VolleyPath.getAnnouncementList, body, dispatcher, token);
    }
    
    
    /**
     * 获取虚拟头像列表
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getAvatarList(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET; the path starts with the user-account path but does not end with it, so the
        // endsWith test in obtainRequest fails and the data goes to persistedGoatUser, not
        // persistedGoatUserInfo.
        obtainGetRequest(context, VolleyPath.getAvatarList, body, dispatcher, token);
    }
    
    
    /**
     * 获取绑定状态
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getBindingStatus(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET; body fields are sent as query parameters.
        obtainGetRequest(context, VolleyPath.getBindingStatus, body, dispatcher, token);
    }
    
    
    /**
     * 游戲列表
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getPlayingGameList(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET; like getAvatarList, the URL ends with gameList rather than userAccount, so the data
        // takes the persistedGoatUser branch.
        obtainGetRequest(context, VolleyPath.getPlayingGameList, body, dispatcher, token);
    }
    
    
    /**
     * sdk配置
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getSdkConfig(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET; the only endpoint whose URL contains api/v1/config, so a successful reply is
        // written through ConfigPersisted.persisted before onSuccess.
        obtainGetRequest(context, VolleyPath.getSdkConfig, body, dispatcher, token);
    }
    
    
    /**
     * sdk开关
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getSdkSwitch(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET; no branch covers this path, so its data is still handed to
        // AuthManager.persistedGoatUser on success.
        obtainGetRequest(context, VolleyPath.getSdkSwitch, body, dispatcher, token);
    }
    
    
    /**
     * 邮件未读
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getUnReadStatus(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET to the unread-status path, outside /api/v1; success data takes the default storing
        // branch.
        obtainGetRequest(context, VolleyPath.getUnReadStatus, body, dispatcher, token);
    }
    
    
    /**
     * 获取用户信息
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void getUserInfo(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // GET to the user-account path; the persistedGoatUserInfo branch tests base plus path
        // without any query string, so it matches whatever fields the body maps to.
        obtainGetRequest(context, VolleyPath.getUserInfo, body, dispatcher, token);
    }
    
    
    void init(Context context) {
        // Creates the queue before the first request; calling it is optional, as getRequestQueue
        // creates the queue on demand anyway.
        this.requestQueue = getRequestQueue(context);
    }
    
    
    /**
     * 合作方登录
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void loginByPartner(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST; the login result is passed with the URL to AuthManager.persistedGoatUser before
        // onSuccess.
        obtainPostRequest(context, VolleyPath.loginByPartner, body, dispatcher, token);
    }
    
    
    /**
     * 输入用户名密码登录
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void loginByUsernameAndPwd(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // POST; success data is stored through persistedGoatUser like the other login calls.
        obtainPostRequest(context, VolleyPath.loginByUsernameAndPwd, body, dispatcher, token);
    }
    
    
    /**
     * WAM一键登录
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void loginByWam(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST; same storing path as the other login calls.
        obtainPostRequest(context, VolleyPath.loginByWam, body, dispatcher, token);
    }
    
    
    /**
     * 注销登录
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void logout(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST; its URL contains the logOut path, so a successful reply runs
        // AuthManager.logout(context) instead of storing any data.
        obtainPostRequest(context, VolleyPath.logout, body, dispatcher, token);
    }
    
    
    /**
     * Uses method code 0, which the log line reports as GET and which makeUrl turns into a query
     * string.
     */
    public <T> void obtainGetRequest(Context context, String path, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // 0 = GET
        obtainRequest(context, path, 0, body, dispatcher, token);
    }
    
    
    /**
     * Uses code 1, the only code for which makeUrl leaves the URL without a query string.
     */
    public <T> void obtainPostRequest(Context context, String path, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // 1 = POST
        obtainRequest(context, path, 1, body, dispatcher, token);
    }
    
    
    /**
     * Any code other than 1 gets the body as a query string, and any code other than 0 is logged
     * as POST; both listeners report back through GoatIDispatcherManager.
     */
    public <T> void obtainRequest(Context context, String path, int method, GoatReqBody body, GoatIDispatcher<T> callback,
            TypeToken<Resp<T>> typeToken) {
        
        // The request goes to the full URL with any query string, while logUrl keeps only base
        // plus path, so parameter values are left out of the log lines.
        final String urlString = makeUrl(url + path, method, body);
        final String logUrl = url + path;
        
        Log.i("OkHttp", "Request " + (method == 0 ? "GET" : "POST") + " URL : " + logUrl);
        
        // The body is passed on for every method, and VolleyJsonRequest also signs the headers
        // with it.
        addToRequestQueue(context, new VolleyJsonRequest(context, urlString, method, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        
                        try {
                            
                            final String data = response.toString();
                            Log.i("OkHttp", "Response OK [" + logUrl + "]");
                            
                            // Empty reply text is reported through onError with the shared
                            // bodyIsNull exception rather than parsed.
                            if (TextUtils.isEmpty(data)) {
                                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                                return;
                            }
                            
                            // Parses into Resp<T> using the Type carried by typeToken; a null
                            // result is treated like empty text.
                            final Resp<T> t = gson.fromJson(data, typeToken.getType());
                            if (t == null) {
                                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                                return;
                            }
                            
                            // A reply whose isSuccess() is false is a business failure: its error
                            // code and message go to onFailure, and nothing is stored.
                            if (!t.isSuccess()) {
                                
                                GoatIDispatcherManager.getInstance().onFailure(callback, t.getErrCode(), t.getMessage());
                                return;
                            }
                            // The checks run in order and the first match wins: the logOut path
                            // clears the session, a URL containing api/v1/config stores config, a
                            // base plus path (no query) ending with api/v1/userAccount stores user info, and everything
                            // else is stored as user data; all of this finishes before onSuccess
                            // runs.
                            if (urlString.contains("/api/v1/logOut")) {
                                AuthManager.logout(context);
                            } else if (urlString.contains("api/v1/config")) {
                                ConfigPersisted.persisted(t.getData());
                            } else if (logUrl.endsWith("api/v1/userAccount")) {
                                AuthManager.persistedGoatUserInfo(context, urlString, t.getData());
                            } else {
                                AuthManager.persistedGoatUser(context, urlString, t.getData());
                            }
                            GoatIDispatcherManager.getInstance().onSuccess(callback, t.getMessage(), t.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                            GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // body stays empty except for ServerError, where it holds the server's
                        // reply text for the log; the callback only ever receives errorMsg.
                        String errorMsg = "";
                        String body = "";
                        
                        // Matching uses exact class equality, so a VolleyError subclass that is
                        // not listed falls to the last branch even if it extends a listed class.
                        final Class<? extends VolleyError> aClass = error.getClass();
                        if (aClass.equals(AuthFailureError.class)) {
                            errorMsg = "Authentication failure when performing a Request.";
                        } else if (aClass.equals(NetworkError.class)) {
                            errorMsg = "Network error";
                        } else if (aClass.equals(NoConnectionError.class)) {
                            errorMsg = "No connection could be established.";
                        } else if (aClass.equals(ParseError.class)) {
                            errorMsg = "Server's response could not be parsed.";
                        } else if (aClass.equals(ClientError.class)) {
                            errorMsg = "Server responded with an error response indicating that the client has erred.";
                        } else if (aClass.equals(ServerError.class)) {
                            errorMsg = "Server responded with an error response.";
                            // 服务端返回的错误内容，仅用于日志
                            final NetworkResponse networkResponse = ((ServerError) error).networkResponse;
                            // The response or its bytes may be missing, and either case leaves
                            // body empty so the log falls back to errorMsg; present bytes are
                            // decoded with the platform default charset.
                            if (networkResponse != null) {
                                body = networkResponse.data != null ? new String(networkResponse.data) : "";
                            } else {
                                body = "";
                            }
                        } else if (aClass.equals(TimeoutError.class)) {
                            errorMsg = "Connection or the socket timed out.";
                        } else {
                            errorMsg = "unexpected error";
                        }
                        
                        // The log shows the server's text when there is any, otherwise the mapped
                        // message.
                        if (TextUtils.isEmpty(body)) {
                            Log.i("OkHttp", "Response Error [" + logUrl + "] : " + errorMsg);
                        } else {
                            Log.i("OkHttp", "Response Error [" + logUrl + "] : " + body);
                        }
                        
                        // A new Exception with only errorMsg is sent, so neither the server body
                        // nor the original VolleyError reaches the caller.
                        GoatIDispatcherManager.getInstance().onError(callback, new Exception(errorMsg));
                    }
                }));
    }
    
    
    /**
     * 仅绑定第三方账户
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void onlyBindThird(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST to the same binding path as bindWithUsernameAndPwd; the two differ only in the body
        // and type token the caller supplies.
        obtainPostRequest(context, VolleyPath.onlyBindThird, body, dispatcher, token);
    }
    
    
    /**
     * 仅仅登录第三方
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void onlyLoginByThird(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST; the login result takes the persistedGoatUser branch.
        obtainPostRequest(context, VolleyPath.onlyLoginByThird, body, dispatcher, token);
    }
    
    
    /**
     * 上报内宣素材点击
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void reportAdBehaviour(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST; report replies also pass through persistedGoatUser on success, since no branch
        // covers this path.
        obtainPostRequest(context, VolleyPath.reportAdBehaviour, body, dispatcher, token);
    }
    
    
    /**
     * 点击推送统计
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void reportOpenNotification(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // POST to a path outside /api/v1; handled by the default storing branch.
        obtainPostRequest(context, VolleyPath.reportOpenNotification, body, dispatcher, token);
    }
    
    
    /**
     * 发送验证码
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void sendCaptchaToEmail(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // POST; the body stays out of the URL.
        obtainPostRequest(context, VolleyPath.sendCaptchaToEmail, body, dispatcher, token);
    }
    
    
    /**
     * 设置云玩家存档
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void setCloudCustomData(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // POST to the userInfo path; it does not end with api/v1/userAccount, so success data goes
        // to persistedGoatUser.
        obtainPostRequest(context, VolleyPath.setCloudCustomData, body, dispatcher, token);
    }
    
    
    /**
     * 使用自己的token登录
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void signInWithAccessToken(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // POST; the refreshed login result is stored through persistedGoatUser.
        obtainPostRequest(context, VolleyPath.signInWithAccessToken, body, dispatcher, token);
    }
    
    
    /**
     * 绑定第三方账号并登陆
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void signInWithBindThird(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // POST; stored like the other login calls.
        obtainPostRequest(context, VolleyPath.signInWithBindThird, body, dispatcher, token);
    }
    
    
    /**
     * 游客登录
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void signInWithVisitorId(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // POST; the visitor login result takes the same storing branch.
        obtainPostRequest(context, VolleyPath.signInWithVisitorId, body, dispatcher, token);
    }
    
    
    /**
     * 更改用户信息
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void updateUserInfo(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST to the user-account path; makeUrl leaves POST URLs alone, so the URL ends with
        // api/v1/userAccount and the data is stored through AuthManager.persistedGoatUserInfo.
        obtainPostRequest(context, VolleyPath.updateUserInfo, body, dispatcher, token);
    }
    
    
    /**
     * adjust数据上传
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void uploadAdjustId(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST; upload replies also go through the default persistedGoatUser branch.
        obtainPostRequest(context, VolleyPath.uploadAdjustId, body, dispatcher, token);
    }
    
    
    /**
     * 上传firebaseToken
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void uploadFirebaseToken(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // POST to the firebase upload path; default storing branch on success.
        obtainPostRequest(context, VolleyPath.uploadFirebaseToken, body, dispatcher, token);
    }
    
    
    /**
     * 日志上传
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void uploadLogs(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST to a path outside /api, handled like any other path.
        obtainPostRequest(context, VolleyPath.uploadLogs, body, dispatcher, token);
    }
    
    
    /**
     * 更新用户角色信息
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void uploadRoleInfo(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST; role updates take the default storing branch.
        obtainPostRequest(context, VolleyPath.uploadRoleInfo, body, dispatcher, token);
    }
    
    
    /**
     * 验证预注册订单
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void verifyPreRegisterReceiptData(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // The method name and the constant differ here: the request goes to
        // VolleyPath.verifyGooglePlayPreRegister.
        obtainPostRequest(context, VolleyPath.verifyGooglePlayPreRegister, body, dispatcher, token);
    }
    
    
    /**
     * 验证订单
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void verifyReceiptData(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher, TypeToken<Resp<T>> token) {
        // POST to the verify path, which verifyReceiptDataWithOrderId shares.
        obtainPostRequest(context, VolleyPath.verifyReceiptData, body, dispatcher, token);
    }
    
    
    /**
     * 带订单号验证订单
     *
     * @param body       请求参数
     * @param dispatcher 成功后的回调
     * @param token      vo 类型
     */
    public <T> void verifyReceiptDataWithOrderId(Context context, GoatReqBody body, GoatIDispatcher<T> dispatcher,
            TypeToken<Resp<T>> token) {
        // Same verify path as verifyReceiptData; only the body the caller builds is different.
        obtainPostRequest(context, VolleyPath.verifyReceiptDataWithOrderId, body, dispatcher, token);
    }
    
    /**
     * A single instance is handed out for every empty, unparsable or failed-while-handling reply,
     * so its stack trace is the one captured at class initialization, not at the failing request.
     */
    private static final NullPointerException bodyIsNull = new NullPointerException("Body is NULL");
}
