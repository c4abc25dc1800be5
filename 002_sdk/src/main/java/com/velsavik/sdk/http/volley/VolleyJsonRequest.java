/*
 * Builds one request whose payload is the JSON of a GoatReqBody, signs it in the headers, decodes
 * the reply as a JSONObject and fixes its retry settings. VolleyHttpApi creates one per call and
 * supplies the listeners that receive the parsed object or the error.
 */
package com.velsavik.sdk.http.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.utils.HeaderFactory;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyJsonRequest extends JsonRequest<JSONObject> {
    
    private final Context context;
    private final GoatReqBody body;
    
    
    public VolleyJsonRequest(Context context, String url, int method, GoatReqBody body,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body is passed up as a null payload string.
        super(method, url, body == null ? null : GsonUtils.toJson(body), listener, errorListener);
        this.context = context;
        this.body = body;
    }
    
    
    @Override
    public byte[] getBody() {
        return super.getBody();
    }
    
    
    @Override
    public Map<String, String> getHeaders() {
        
        // Headers are rebuilt on every call; the sign is computed from the HeaderFactory headers
        // and the body fields sorted by name, e.g. uid and lang are signed as lang then uid, and
        // the sign and Content-Type entries added afterwards are not part of its input.
        final Map<String, String> headers = HeaderFactory.create(this.context);
        final Map<String, String> params = GsonUtils.string2Map(GsonUtils.toJson(body));
        
        // 签名按参数名排序
        TreeMap<String, String> sort = new TreeMap<>(params);
        String generateSign = VolleySignature.generateSign(context, headers, sort);
        headers.put("sign", generateSign);
        headers.put("Content-Type", "application/json");
        
        return headers;
    }
    
    
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonResult = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // A charset name that cannot be used, or text that is not a JSON object, becomes a
            // ParseError result instead of a thrown exception.
            return Response.success(new JSONObject(jsonResult), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
    
    
    /**
     * 忽略传入的策略，固定超时 30000 毫秒，重试 1 次
     */
    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        super.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        return this;
    }
}
