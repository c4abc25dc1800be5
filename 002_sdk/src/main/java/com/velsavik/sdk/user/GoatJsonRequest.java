/*
 * A Volley request that sends an optional JSON body and parses the response body into a
 * JSONObject. On each call it attaches device, app, session and signing headers. The authorization
 * token is taken when the request is built, and the other header values are read when Volley asks
 * for the headers. The retry policy is fixed and ignores whatever policy the caller sets.
 */
package com.velsavik.sdk.user;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.velsavik.sdk.util.AppInfoUtil;
import com.velsavik.sdk.util.DeviceUtil;
import com.velsavik.sdk.util.IpUtil;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.Md5Utils;
import com.velsavik.sdk.internal.EnvironmentConfig;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.UserSessionStore;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoatJsonRequest extends JsonRequest<JSONObject> {

    // the session's token when the call is made: Volley asks for the headers later, on its own thread
    private final String authorization = UserSessionStore.getInstance().getUserToken();

    public GoatJsonRequest(int method, String url, @Nullable JSONObject jsonRequest, Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener) {
        // A null JSON object becomes a null body string, so the request is sent with no body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type and falls back to utf-8. A body
            // that is not valid JSON becomes a ParseError and goes to the error listener.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public byte[] getBody() {
        // Returns the body that JsonRequest already encoded from the string passed to the
        // constructor.
        return super.getBody();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // LinkedHashMap keeps insertion order, so the logged map lists the headers in the order
        // they are added.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("deviceType", "android");
        map.put("deviceId", UserSessionStore.getInstance().getDeviceUuid());
        map.put("androidId", DeviceUtil.getAndroidId(GoatSdk.getInstance().getAppContext()));
        String advertisingId = UserSessionStore.getInstance().getAdvertisingId();
        // A missing advertising id is sent as an empty header value instead of null.
        if (advertisingId == null) {
            advertisingId = "";
        }
        map.put("advertisingId", advertisingId);
        map.put("adjustId", UserSessionStore.getInstance().getAdjustId());
        map.put("language", DeviceUtil.getLanguage());
        String platform = EnvironmentConfig.getInstance().getPlatform();
        map.put("platform", platform);
        String gameId = EnvironmentConfig.getInstance().getGameId();
        map.put("gameId", gameId);
        map.put("appId", AppInfoUtil.getAppId(GoatSdk.getInstance().getAppContext()));
        map.put("appVersion", AppInfoUtil.getAppVersion(GoatSdk.getInstance().getAppContext()));
        map.put("deviceName", DeviceUtil.getDeviceName());
        map.put("deviceOsVersion", DeviceUtil.getOsVersion());
        String ip = IpUtil.getIpAddress();
        map.put("ip", ip);
        // Whole seconds since the epoch: 12,345,678 ms becomes "12345".
        String timestamp = System.currentTimeMillis() / 1000 + "";
        map.put("timestamp", timestamp);
        Logger.info("no sign: " + gameId + platform + ip + timestamp);
        // The MD5 input joins gameId, platform, ip and timestamp with no separators, in that
        // order, so the receiver can rebuild it only from these exact header values.
        map.put("sign", Md5Utils.md5(gameId + platform + ip + timestamp));
        // logged before the authorization token is added
        Logger.info("GoatRequest getHeaders: " + map.toString());
        map.put("authorization", authorization);
        return map;
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The given policy is replaced with a 30000 ms timeout, one retry and a backoff multiplier
        // of 1. DefaultRetryPolicy adds timeout times multiplier on each retry, so the retry waits
        // 60000 ms.
        return super.setRetryPolicy(
                new DefaultRetryPolicy(30000, 1, 1F));
    }
}
