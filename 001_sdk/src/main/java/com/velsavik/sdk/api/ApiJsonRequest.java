/*
 * Volley request that sends an optional JSON object body, parses the reply into a JSONObject, and
 * adds device, app and session headers whenever Volley asks for headers. Those headers include a
 * sign from Md5Utils.md5. Header values are read at that moment from the UserSessionStore,
 * GameConfig and SdkManager singletons. Parse failures reach the error listener as ParseError, and
 * the retry policy ignores what callers set.
 */
package com.velsavik.sdk.api;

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
import com.velsavik.sdk.internal.GameConfig;
import com.velsavik.sdk.internal.SdkManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.ActivityUtils;
import com.velsavik.sdk.util.DeviceInfo;
import com.velsavik.sdk.util.Md5Utils;
import com.velsavik.sdk.util.NetworkUtils;
import com.velsavik.sdk.util.SdkLog;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiJsonRequest extends JsonRequest<JSONObject> {

    /**
     * A null object gives a null body string, which JsonRequest sends as no body; otherwise the
     * object's toString text is sent.
     */
    public ApiJsonRequest(int method, String url, @Nullable JSONObject jsonRequest, Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to PROTOCOL_CHARSET. An
            // empty reply or a top-level JSON array fails in the JSONObject constructor and
            // becomes a ParseError.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public byte[] getBody() {
        return super.getBody();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The map is built fresh on each call, so timestamp and sign are recomputed on every send,
        // and insertion order carries into the log line.
        Map<String, String> headers = new LinkedHashMap<>();

        headers.put("deviceType", "android");
        headers.put("deviceId", UserSessionStore.getInstance().getDeviceUuid());

        String androidId = DeviceInfo.getAndroidId(SdkManager.getInstance().getContext());
        headers.put("androidId", androidId);

        String advertisingId = UserSessionStore.getInstance().getAdvertisingId();
        // Only this value is swapped for an empty string when null; every other value goes in as
        // returned.
        if (advertisingId == null) {
            advertisingId = "";
        }
        headers.put("advertisingId", advertisingId);

        headers.put("adjustId", UserSessionStore.getInstance().getAdjustId());

        headers.put("language", DeviceInfo.getLanguage());

        String platform = GameConfig.getInstance().getPlatform();
        headers.put("platform", platform);

        String gameId = GameConfig.getInstance().getGameId();
        headers.put("gameId", gameId);

        headers.put("appId", ActivityUtils.getPackageName(SdkManager.getInstance().getContext()));

        headers.put("appVersion", ActivityUtils.getVersionName(SdkManager.getInstance().getContext()));

        headers.put("deviceName", DeviceInfo.getDeviceName());
        headers.put("deviceOsVersion", DeviceInfo.getOsVersion());

        String ip = NetworkUtils.getLocalIpAddress();
        headers.put("ip", ip);

        // Whole seconds as text: 12345678 ms becomes 12345.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        headers.put("timestamp", timestamp);

        SdkLog.info("no sign: " + gameId + platform + ip + timestamp);
        // The four values are joined with no separator, in this order; a null gameId or platform
        // enters the hashed text as null.
        String sign = Md5Utils.md5(gameId + platform + ip + timestamp);
        headers.put("sign", sign);

        headers.put("authorization", UserSessionStore.getInstance().getUserToken());

        // The session token is masked in the log output
        Map<String, String> loggedHeaders = new LinkedHashMap<>(headers);
        // Only the copy is masked; the returned map keeps the real token.
        loggedHeaders.put("authorization", "***");
        SdkLog.info("GoatRequest getHeaders: " + loggedHeaders.toString());

        return headers;
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The argument is discarded: every request gets a 30000 ms timeout and one retry, and with
        // the default multiplier of 1 the retry waits 30000 + 30000 × 1 = 60000 ms.
        retryPolicy = new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        return super.setRetryPolicy(retryPolicy);
    }
}
