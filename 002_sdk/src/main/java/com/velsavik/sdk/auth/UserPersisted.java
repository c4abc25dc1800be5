/*
 * Keeps the authenticated GoatUser in a static field, backed by a JSON string in the file cache
 * under goat_auth_user. getAuthUser resolves the user in order: first a token already in memory,
 * then the cached JSON, then a separately stored token string. setAuthUser replaces the user and
 * updateAuthUser merges into it, and both write the result back to the cache. clear empties both
 * the field and the cached JSON.
 */
package com.velsavik.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.google.gson.Gson;

import java.util.Map;

public class UserPersisted {

    private static final String TOKEN_PREFIX = "gt ";
    private static final String GOAT_USER_TOKEN = "goat_user_token";
    private static final String GOAT_AUTH_USER = "goat_auth_user";
    private static GoatUser authUser = new GoatUser();
    private static final Gson gson = new Gson();

    public static void clear(Context context) {
        authUser = new GoatUser();
        // An empty string is written instead of removing the key, and getAuthUser treats an empty
        // value as absent.
        Cache.getInstance().getFileCache(context).writeString(GOAT_AUTH_USER, "");
    }

    public static GoatUser getAuthUser(Context context) {
        if (!TextUtils.isEmpty(authUser.getToken())) {
            return authUser;
        }

        String json = Cache.getInstance().getFileCache(context).readString(GOAT_AUTH_USER, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                // If the JSON fails to parse, the exception is printed and authUser keeps its
                // previous object.
                authUser = gson.fromJson(json, GoatUser.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(authUser.getToken())) {
            return authUser;
        }

        // Last fallback is the separate token entry. Every "gt " occurrence is removed, so "gt
        // abc123" becomes "abc123". The token is set only in memory and is not saved to
        // goat_auth_user here.
        String user_token = Cache.getInstance().getFileCache(context).readString(GOAT_USER_TOKEN, "");
        if (!TextUtils.isEmpty(user_token)) {
            if (user_token.startsWith(TOKEN_PREFIX)) {
                user_token = user_token.replace(TOKEN_PREFIX, "");
            }
            authUser.setToken(user_token);
        }

        return authUser;
    }

    private static void saveToCache(Context context) {
        String json = gson.toJson(authUser);
        Cache.getInstance().getFileCache(context).writeString(GOAT_AUTH_USER, json);
    }

    public static void setAuthUser(Context context, GoatUser user) {
        authUser = user;
        saveToCache(context);
    }

    public static void updateAuthUser(Context context, GoatUser user) {
        if (authUser == null) {
            authUser = user;
        }

        try {
            // Both users are turned into field maps, and every key in the new map overwrites the
            // old value. For example, a prior {userId: 7, token: a} merged with {token: b} gives
            // {userId: 7, token: b}.
            Map<String, Object> pre_fields = GsonUtils.object2Map(authUser);

            Map<String, Object> new_fields = GsonUtils.object2Map(user);

            for (Map.Entry<String, Object> field : new_fields.entrySet()) {
                pre_fields.put(field.getKey(), field.getValue());
            }

            String json = gson.toJson(pre_fields);
            authUser = gson.fromJson(json, GoatUser.class);
        } catch (Exception e) {
            // If any step of the merge throws, the new user replaces the old one completely. The
            // finally block saves the result in both cases.
            authUser = user;
        } finally {
            saveToCache(context);
        }
    }
}
