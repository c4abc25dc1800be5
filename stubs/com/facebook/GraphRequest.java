/*
 * Stand-in for com.facebook.GraphRequest (Facebook SDK core): answers the Graph paths the callers
 * ask ("me" with its fields, "/me/ids_for_business") from the account signed in through the
 * LoginManager stand-in, asynchronously on the main thread as the real request does. A request
 * without a valid token, or for another path, gets an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public final void executeAsync() {
        // Everything runs here on the main thread with no network call, and executeAsync returns
        // nothing; the real request does its network work off the main thread and returns a task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        JSONObject account = LoginManager.getAccount();
        if (accessToken == null || account == null || !account.optString("id").equals(accessToken.getUserId())) {
            return new GraphResponse(this, null, new FacebookRequestError(190, "OAuthException", "Invalid OAuth access token."));
        }
        try {
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            if ("me".equals(path)) {
                String fields = parameters.getString("fields", "id,name");
                List<String> asked = Arrays.asList(fields.split(","));
                JSONObject me = new JSONObject();
                for (String field : asked) {
                    if (account.has(field)) {
                        me.put(field, account.get(field));
                    }
                }
                if (asked.contains("token_for_business")) {
                    // The value is made from the user id, so it stays the same for one user; the
                    // real value comes from Facebook.
                    me.put("token_for_business", UUID.nameUUIDFromBytes(("business" + accessToken.getUserId()).getBytes()).toString());
                }
                me.put("id", accessToken.getUserId());
                return new GraphResponse(this, me, null);
            }
            if ("me/ids_for_business".equals(path)) {
                JSONObject entry = new JSONObject();
                entry.put("id", accessToken.getUserId());
                entry.put("app", new JSONObject().put("id", accessToken.getApplicationId()));
                return new GraphResponse(this, new JSONObject().put("data", new JSONArray().put(entry)), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(this, null, new FacebookRequestError(1, "GraphMethodException", e.getMessage()));
        }
        return new GraphResponse(this, null, new FacebookRequestError(2500, "OAuthException", "Unknown path components: /" + graphPath));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
