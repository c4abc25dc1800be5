/*
 * Static facade that sends each SDK server request over one of two transports, picked per call by
 * the device's Android API level. Below level 21 a request goes through the matching service from
 * VolleyUtils, which receives the Context, the request object, the dispatcher and the caller's
 * callback directly. From level 21 up, the service comes from RetrofitUtils and gets headers from
 * HeaderFactory plus either a serialized body (createBody) or a flattened map (createQueryMap).
 * Its result is finished with a ResponseCallback that wraps the same Context, dispatcher and
 * callback. init pairs each service interface with an environment-dependent name, using the same
 * level check as the request methods.
 */
package com.velsavik.sdk.http;

import android.content.Context;
import android.os.Build;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.ResponseCallback;
import com.velsavik.sdk.http.request.BindWithAccount;
import com.velsavik.sdk.http.request.ChangePassword;
import com.velsavik.sdk.http.request.CreateOrder;
import com.velsavik.sdk.http.request.ForgotPassword;
import com.velsavik.sdk.http.request.GenerateImUserSig;
import com.velsavik.sdk.http.request.GetAnnouncementDetail;
import com.velsavik.sdk.http.request.GetAnnouncementList;
import com.velsavik.sdk.http.request.GetAvatarList;
import com.velsavik.sdk.http.request.GetBindingStatus;
import com.velsavik.sdk.http.request.GetSdkConfig;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.request.LoginByPartner;
import com.velsavik.sdk.http.request.LoginForWam;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.http.request.OnlyBindThird;
import com.velsavik.sdk.http.request.ReportAdBehaviour;
import com.velsavik.sdk.http.request.ReportOpenNotification;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.http.request.SetCloudCustomData;
import com.velsavik.sdk.http.request.SignInWithAccessToken;
import com.velsavik.sdk.http.request.SignInWithAccount;
import com.velsavik.sdk.http.request.SignInWithThird;
import com.velsavik.sdk.http.request.UpdateUserInfo;
import com.velsavik.sdk.http.request.UploadAdjustId;
import com.velsavik.sdk.http.request.UploadFirebaseToken;
import com.velsavik.sdk.http.request.UploadLogs;
import com.velsavik.sdk.http.request.UploadRoleInfo;
import com.velsavik.sdk.http.request.VerifyPreRegisterReceiptData;
import com.velsavik.sdk.http.request.VerifyReceiptData;
import com.velsavik.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.velsavik.sdk.http.service.ApiService;
import com.velsavik.sdk.http.service.CsService;
import com.velsavik.sdk.http.service.GameService;
import com.velsavik.sdk.http.service.LogService;
import com.velsavik.sdk.http.service.MessageService;
import com.velsavik.sdk.http.service.SdkService;
import com.velsavik.sdk.http.utils.HeaderFactory;
import com.velsavik.sdk.http.utils.RetrofitUtils;
import com.velsavik.sdk.http.volley.VolleyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state and has only static members, so every call rebuilds its service lookup, headers
 * and request payload from the Context it is given.
 */
public class GoatHttpApi {

    /**
     * Binds a username and password account. On the level-21-and-up path the BindWithAccount
     * fields go out as a JSON body from createBody, and the response is handled by a
     * ResponseCallback built from the caller's context, dispatcher and callback.
     */
    public static <T> void bindWithUsernameAndPwd(Context context, BindWithAccount request,
                                              GoatIDispatcher<T> uiTaskDispatcher,
                                              final TypeToken<Resp<T>> callback) {
        // The branch is re-evaluated on every call, but SDK_INT is fixed for a device, so one
        // device always takes the same path as the registrations made in init.
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .bindWithUsernameAndPwd(context, request, uiTaskDispatcher, callback);
        } else {
            // HeaderFactory.create(context) is called fresh per request, so headers reflect
            // whatever the context-backed state is at the moment of the call, not at init time.
            RetrofitUtils.getService(context, ApiService.class)
                    .bindWithUsernameAndPwd(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Sends a ChangePassword request through ApiService. It follows the same split as the other
     * body-carrying calls: the whole request object on the older path, a JSON body from createBody
     * on the newer one.
     */
    public static <T> void changePassword(Context context, ChangePassword request,
                                       GoatIDispatcher<T> uiTaskDispatcher,
                                       final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .changePassword(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .changePassword(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Builds a request body by turning the request into a JSON string through gson.toJson, then
     * wraps that string as application/json. A new Gson instance is created on every call, so no
     * serializer state carries over between requests. Any GoatReqBody subclass can be passed, and
     * its runtime fields are what end up in the string.
     */
    private static RequestBody createBody(GoatReqBody request) {
        Gson gson = new Gson();
        String json = gson.toJson(request);
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        return body;
    }

    /**
     * Creates an order through ApiService. The CreateOrder object reaches the server as a
     * serialized body on level 21 and up. The outcome comes back only through the callback, never
     * as a return value.
     */
    public static <T> void createOrder(Context context, CreateOrder request,
                                          GoatIDispatcher<T> uiTaskDispatcher,
                                          final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .createOrder(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .createOrder(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Flattens a request object into a String-to-Object map, through its JSON read back as strings
     * (as VolleyHttpApi builds its query), so each value goes out as its JSON text. The
     * read-only style calls below pass this map instead of a body, so each field of the request
     * becomes a separate entry.
     */
    private static Map<String, Object> createQueryMap(GoatReqBody request) {
        return new HashMap<String, Object>(GsonUtils.string2Map(GsonUtils.toJson(request)));
    }

    /**
     * Starts the forgotten-password flow through ApiService, with ForgotPassword serialized by
     * createBody on the newer path.
     */
    public static <T> void forgotPassword(Context context, ForgotPassword request,
            GoatIDispatcher<T> uiTaskDispatcher,
            final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .forgotPassword(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .forgotPassword(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Requests an IM user signature. Unlike the write calls, the Retrofit path passes the
     * GenerateImUserSig fields as a map from createQueryMap rather than as a JSON body.
     */
    public static <T> void generateImUserSig(Context context, GenerateImUserSig request,
                                          GoatIDispatcher<T> uiTaskDispatcher,
                                          final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .generateImUserSig(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .generateImUserSig(HeaderFactory.create(context), createQueryMap(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Asks ApiService for ad positions, a call that takes no parameters. The Retrofit service
     * method receives only headers. The Volley service signature still expects a request object,
     * so a new empty GoatReqBody is passed there.
     */
    public static <T> void getAdPosition(Context context,
                                          GoatIDispatcher<T> uiTaskDispatcher,
                                          final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .getAdPosition(context, new GoatReqBody(), uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .getAdPosition(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Fetches announcements from GameService rather than ApiService. It carries no caller input:
     * headers only on the newer path, an empty GoatReqBody on the older one.
     */
    public static <T> void getAnnouncement(Context context,
                                                  GoatIDispatcher<T> uiTaskDispatcher,
                                                  final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, GameService.class)
                    .getAnnouncement(context, new GoatReqBody(), uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, GameService.class)
                    .getAnnouncement(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Fetches one announcement's detail from GameService. On level 21 and up the
     * GetAnnouncementDetail fields are flattened into a map by createQueryMap and sent with the
     * headers.
     */
    public static <T> void getAnnouncementDetail(Context context,
                                             GetAnnouncementDetail request,
                                             GoatIDispatcher<T> uiTaskDispatcher,
                                             final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, GameService.class)
                    .getAnnouncementDetail(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, GameService.class)
                    .getAnnouncementDetail(HeaderFactory.create(context), createQueryMap(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Fetches the announcement list from GameService. On the newer path the GetAnnouncementList
     * object is converted to a map, so its field names become the parameter keys.
     */
    public static <T> void getAnnouncementList(Context context,
                                                 GetAnnouncementList request,
                                                 GoatIDispatcher<T> uiTaskDispatcher,
                                                 final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, GameService.class)
                    .getAnnouncementList(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, GameService.class)
                    .getAnnouncementList(HeaderFactory.create(context), createQueryMap(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Requests the avatar list through ApiService. The GetAvatarList object is passed whole to
     * Volley, or as a map from createQueryMap to Retrofit.
     */
    public static <T> void getAvatarList(Context context,
                                          GetAvatarList request,
                                          GoatIDispatcher<T> uiTaskDispatcher,
                                          final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .getAvatarList(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .getAvatarList(HeaderFactory.create(context), createQueryMap(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Queries the account's binding status. The GetBindingStatus request is passed as a map on the
     * newer path, like the other lookups in this class.
     */
    public static <T> void getBindingStatus(Context context,
                                         GetBindingStatus request,
                                         GoatIDispatcher<T> uiTaskDispatcher,
                                         final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .getBindingStatus(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .getBindingStatus(HeaderFactory.create(context), createQueryMap(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Lists the games being played through ApiService, with no caller-supplied parameters: an
     * empty GoatReqBody for Volley and headers alone for Retrofit.
     */
    public static <T> void getPlayingGameList(Context context,
                                             GoatIDispatcher<T> uiTaskDispatcher,
                                             final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .getPlayingGameList(context, new GoatReqBody(), uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .getPlayingGameList(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Loads SDK configuration with a GetSdkConfig request, which is sent as a map from
     * createQueryMap on the newer path.
     */
    public static <T> void getSdkConfig(Context context, GetSdkConfig request,
                                          GoatIDispatcher<T> uiTaskDispatcher,
                                          final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .getSdkConfig(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .getSdkConfig(HeaderFactory.create(context), createQueryMap(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Reads the SDK switch settings from ApiService. There is no request argument, so only headers
     * identify the caller on the newer path.
     */
    public static <T> void getSdkSwitch(Context context,
                                          GoatIDispatcher<T> uiTaskDispatcher,
                                          final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .getSdkSwitch(context, new GoatReqBody(), uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .getSdkSwitch(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Checks for unread customer-service messages through CsService, the only call here that uses
     * that service. It sends no caller-specific payload.
     */
    public static <T> void getUnReadStatus(Context context,
                                         GoatIDispatcher<T> uiTaskDispatcher,
                                         final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, CsService.class)
                    .getUnReadStatus(context, new GoatReqBody(), uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, CsService.class)
                    .getUnReadStatus(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Gets the current user's info from ApiService. Because no request object is taken, the user
     * must be conveyed by whatever HeaderFactory puts into the headers.
     */
    public static <T> void getUserInfo(Context context,
                                        GoatIDispatcher<T> uiTaskDispatcher,
                                        final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .getUserInfo(context, new GoatReqBody(), uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .getUserInfo(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Registers the six service interfaces under names chosen by the GOAT_ENV metadata value, on
     * the same transport the request methods will later pick. It then passes AuthManager the list
     * of endpoint paths. It is meant to run before the request methods, which look their services
     * up by class.
     */
    public static void init(Context context) {
        // Only the exact, case-sensitive string "release" selects the production names. For
        // example, "Release" or "sandbox" both fall into the else branches and register names such
        // as "apisandbox" and "test-sdklog".
        String goat_env = MetaData.getInstance(context).getValue("GOAT_ENV");
        // The transport choice here must match the one in the request methods. Both use
        // isLessThan21, so on a level-19 device only VolleyUtils receives registrations, and on
        // level 21 or above only RetrofitUtils does.
        if (isLessThan21()) {
            if (goat_env.equals("release")) {
                VolleyUtils.setService("sdklog", LogService.class);
                VolleyUtils.setService("api", ApiService.class);
                VolleyUtils.setService("customer", CsService.class);
                VolleyUtils.setService("games", GameService.class);
                VolleyUtils.setService("msgservice", MessageService.class);
                VolleyUtils.setService("sdk", SdkService.class);
            } else {
                VolleyUtils.setService("test-sdklog", LogService.class);
                VolleyUtils.setService("apisandbox", ApiService.class);
                VolleyUtils.setService("customersandbox", CsService.class);
                VolleyUtils.setService("gamessandbox", GameService.class);
                VolleyUtils.setService("msgsandbox", MessageService.class);
                VolleyUtils.setService("sdksandbox", SdkService.class);
            }
        } else {
            if (goat_env.equals("release")) {
                // Release registrations for the newer transport: each of LogService, ApiService,
                // CsService, GameService, MessageService and SdkService gets exactly one name, so
                // every getService class used below has an entry.
                RetrofitUtils.setService("sdklog", LogService.class);
                RetrofitUtils.setService("api", ApiService.class);
                RetrofitUtils.setService("customer", CsService.class);
                RetrofitUtils.setService("games", GameService.class);
                RetrofitUtils.setService("msgservice", MessageService.class);
                RetrofitUtils.setService("sdk", SdkService.class);
            } else {
                // Sandbox counterparts of the release names. The set of service classes is
                // identical, so switching GOAT_ENV changes only the names, never which services
                // are available.
                RetrofitUtils.setService("test-sdklog", LogService.class);
                RetrofitUtils.setService("apisandbox", ApiService.class);
                RetrofitUtils.setService("customersandbox", CsService.class);
                RetrofitUtils.setService("gamessandbox", GameService.class);
                RetrofitUtils.setService("msgsandbox", MessageService.class);
                RetrofitUtils.setService("sdksandbox", SdkService.class);
            }
        }

        // Passes AuthManager the token-refresh, visitor, social, third-party, binding, account,
        // partner and WAM login paths. The list is fixed and set on every init call, whatever the
        // environment or transport.
        AuthManager.setNeedPersistedUrs(new String[]{
                                                "/api/v1/tokenRefresh",
                                                "/api/v1/visitorLogin",
                                                "/api/v1/socialiteLogin",
                                                "/api/v1/third/login",
                                                "/api/v1/binding",
                                                "/api/v1/login",
                                                "/api/v1/partnerLogin",
                                                "/api/v1/wamLogin"
                                            });
    }

    /**
     * Returns true when SDK_INT is below 21. For example, level 19 gives true (Volley path), while
     * 21 and 30 both give false (Retrofit path).
     */
    private static boolean isLessThan21() {
        return Build.VERSION.SDK_INT < 21;
    }

    /**
     * Logs in through a partner with a LoginByPartner request, sent as a JSON body on the newer
     * path. Its endpoint is among those handed to AuthManager in init.
     */
    public static <T> void loginByPartner(Context context, LoginByPartner request,
                                            GoatIDispatcher<T> uiTaskDispatcher,
                                            final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .loginByPartner(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .loginByPartner(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Logs in with a username and password. The SignInWithAccount object goes to
     * loginByUsernameAndPwd on both transports, serialized by createBody on level 21 and up.
     */
    public static <T> void loginByUsernameAndPwd(Context context, SignInWithAccount request,
                                              GoatIDispatcher<T> uiTaskDispatcher,
                                              final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .loginByUsernameAndPwd(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .loginByUsernameAndPwd(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * The public name is loginForWam, but both transports call the service method loginByWam. A
     * search for one name will not find the other.
     */
    public static <T> void loginForWam(Context context, LoginForWam request,
                                         GoatIDispatcher<T> uiTaskDispatcher,
                                         final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .loginByWam(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .loginByWam(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Logs out through ApiService with no request argument. Like other parameterless calls, it
     * builds an empty GoatReqBody only for the Volley signature.
     */
    public static <T> void logout(Context context,
                                         GoatIDispatcher<T> uiTaskDispatcher,
                                         final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .logout(context, new GoatReqBody(), uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .logout(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Binds a third-party account without logging in, sending OnlyBindThird as a JSON body on the
     * newer path.
     */
    public static <T> void onlyBindThird(Context context, OnlyBindThird request,
                                            GoatIDispatcher<T> uiTaskDispatcher,
                                            final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .onlyBindThird(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .onlyBindThird(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Reports an ad-related behaviour event through ApiService. The ReportAdBehaviour object is
     * serialized into the body by createBody.
     */
    public static <T> void reportAdBehaviour(Context context, ReportAdBehaviour request,
                                          GoatIDispatcher<T> uiTaskDispatcher,
                                          final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .reportAdBehaviour(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .reportAdBehaviour(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Reports that a notification was opened. This is the only call routed through MessageService,
     * so it depends on the "msgservice" or "msgsandbox" registration made in init.
     */
    public static <T> void reportOpenNotification(Context context, ReportOpenNotification request,
                                          GoatIDispatcher<T> uiTaskDispatcher,
                                          final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, MessageService.class)
                    .reportOpenNotification(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, MessageService.class)
                    .reportOpenNotification(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Sends a guard-code request, typed SendGuardCode, to the service method sendCaptchaToEmail.
     * The request is serialized whole, so whatever fields it carries decide the delivery target.
     */
    public static <T> void sendCaptchaToEmail(Context context, SendGuardCode request,
                                                 GoatIDispatcher<T> uiTaskDispatcher,
                                                 final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .sendCaptchaToEmail(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .sendCaptchaToEmail(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Stores custom cloud data for the user through ApiService, with SetCloudCustomData as a JSON
     * body.
     */
    public static <T> void setCloudCustomData(Context context, SetCloudCustomData request,
                                                 GoatIDispatcher<T> uiTaskDispatcher,
                                                 final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .setCloudCustomData(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context,ApiService.class)
                    .setCloudCustomData(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Parameterless overload: the newer path builds headers with the single-argument
     * HeaderFactory.create. The overload at the end of the class passes an explicit token instead.
     */
    public static <T> void signInWithAccessToken(Context context,
                                                GoatIDispatcher<T> uiTaskDispatcher,
                                                final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .signInWithAccessToken(context, new GoatReqBody(), uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .signInWithAccessToken(HeaderFactory.create(context))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Logs in and binds a third-party account in one call. LoginWithBindThird goes out as a body
     * to signInWithBindThird on both transports.
     */
    public static <T> void signInWithBindThird(Context context, LoginWithBindThird request,
                                                 GoatIDispatcher<T> uiTaskDispatcher,
                                                 final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .signInWithBindThird(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .signInWithBindThird(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Exposed as signInWithThird, but both transports call the service method onlyLoginByThird
     * with the SignInWithThird request.
     */
    public static <T> void signInWithThird(Context context, SignInWithThird request,
                                                 GoatIDispatcher<T> uiTaskDispatcher,
                                                 final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .onlyLoginByThird(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .onlyLoginByThird(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Visitor sign-in. It accepts a plain GoatReqBody, not a dedicated subclass, so createBody
     * serializes only the fields of whatever object is passed.
     */
    public static <T> void signInWithVisitorId(Context context, GoatReqBody request,
                                                GoatIDispatcher<T> uiTaskDispatcher,
                                                final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .signInWithVisitorId(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .signInWithVisitorId(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Updates the user's profile via ApiService, with UpdateUserInfo serialized into the request
     * body.
     */
    public static <T> void updateUserInfo(Context context, UpdateUserInfo request,
                                           GoatIDispatcher<T> uiTaskDispatcher,
                                           final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .updateUserInfo(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .updateUserInfo(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Uploads an Adjust id through SdkService, so it relies on the "sdk" or "sdksandbox"
     * registration from init.
     */
    public static <T> void uploadAdjustId(Context context, UploadAdjustId request,
                                           GoatIDispatcher<T> uiTaskDispatcher,
                                           final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, SdkService.class)
                    .uploadAdjustId(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, SdkService.class)
                    .uploadAdjustId(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Uploads a Firebase token through SdkService, with the UploadFirebaseToken object serialized
     * as JSON on the newer path.
     */
    public static <T> void uploadFirebaseToken(Context context, UploadFirebaseToken request,
                                           GoatIDispatcher<T> uiTaskDispatcher,
                                           final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, SdkService.class)
                    .uploadFirebaseToken(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, SdkService.class)
                    .uploadFirebaseToken(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Uploads logs through LogService, the service registered as "sdklog" or "test-sdklog". The
     * UploadLogs payload is sent as a body.
     */
    public static <T> void uploadLogs(Context context, UploadLogs request,
                                           GoatIDispatcher<T> uiTaskDispatcher,
                                           final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, LogService.class)
                    .uploadLogs(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, LogService.class)
                    .uploadLogs(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Sends role information to ApiService. UploadRoleInfo is serialized by createBody, so every
     * non-excluded field of the object is sent.
     */
    public static <T> void uploadRoleInfo(Context context, UploadRoleInfo request,
                                              GoatIDispatcher<T> uiTaskDispatcher,
                                              final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .uploadRoleInfo(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .uploadRoleInfo(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Verifies pre-registration receipt data through ApiService, sending
     * VerifyPreRegisterReceiptData as a body.
     */
    public static <T> void verifyPreRegisterReceiptData(Context context,
                                                 VerifyPreRegisterReceiptData request,
                                                 GoatIDispatcher<T> uiTaskDispatcher,
                                                 final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .verifyPreRegisterReceiptData(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .verifyPreRegisterReceiptData(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Verifies purchase receipt data. The VerifyReceiptData object goes to verifyReceiptData on
     * both transports, and the result comes only through the callback.
     */
    public static <T> void verifyReceiptData(Context context,
                                            VerifyReceiptData request,
                                            GoatIDispatcher<T> uiTaskDispatcher,
                                            final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .verifyReceiptData(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .verifyReceiptData(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Receipt verification that also carries an order id. The request parameter is final but
     * otherwise used like every other body request.
     */
    public static <T> void verifyReceiptDataWithOrderId(Context context,
                                             final VerifyReceiptDataWithOrderId request,
                                             GoatIDispatcher<T> uiTaskDispatcher,
                                             final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .verifyReceiptDataWithOrderId(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .verifyReceiptDataWithOrderId(HeaderFactory.create(context), createBody(request))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }

    /**
     * Token-carrying overload: on the newer path the token from request.getToken() goes into the
     * headers through the two-argument HeaderFactory.create, and no body is sent. The Volley path
     * passes the whole SignInWithAccessToken object instead.
     */
    public static <T> void signInWithAccessToken(Context context, SignInWithAccessToken request,
                                                GoatIDispatcher<T> uiTaskDispatcher,
                                                final TypeToken<Resp<T>> callback) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class)
                    .signInWithAccessToken(context, request, uiTaskDispatcher, callback);
        } else {
            RetrofitUtils.getService(context, ApiService.class)
                    .signInWithAccessToken(HeaderFactory.create(context, request.getToken()))
                    .enqueue(new ResponseCallback<>(context, uiTaskDispatcher, callback));
        }
    }
}
