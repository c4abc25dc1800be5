/*
 * The sign header: MD5 (lowercase hex) of gameId + platform + ip + timestamp, taken from the
 * request's headers, followed by the request's parameters in name order as key=value pairs
 * joined with '&'. Both transports sign the same way (VolleyJsonRequest, RetrofitUtils).
 */
package com.velsavik.sdk.http.volley;

import android.content.Context;

import com.velsavik.sdk.common.utils.Crypts;

import java.util.Map;
import java.util.TreeMap;

public class VolleySignature {

    public static String generateSign(Context context, Map<String, String> headers, TreeMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(value(headers, "gameId"))
                .append(value(headers, "platform"))
                .append(value(headers, "ip"))
                .append(value(headers, "timestamp"));
        String separator = "";
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.append(separator).append(param.getKey()).append('=').append(param.getValue() == null ? "" : param.getValue());
            separator = "&";
        }
        return Crypts.md5(builder.toString());
    }

    private static String value(Map<String, String> headers, String key) {
        String value = headers.get(key);
        return value == null ? "" : value;
    }
}
