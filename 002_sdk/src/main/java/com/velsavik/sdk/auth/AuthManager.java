/*
 * Holds the logged-in user state for the SDK and decides when a network response counts as a
 * login. The user and token live in UserPersisted and survive restarts, while the current role and
 * user info exist only in memory. setNeedPersistedUrs must be called first with URL fragments.
 * After that, persistedGoatUser(context, url, response) parses matching responses as GoatUser, and
 * either replaces the stored user and notifies the login dispatcher, or merges a partial update.
 * logout clears the stored user and the in-memory info, but not the role.
 */
package com.velsavik.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

public class AuthManager {
    /**
     * URL substrings that mark a response as carrying user data. It is empty until
     * setNeedPersistedUrs is called, and in that state persistedGoatUser(context, url, response)
     * ignores every response.
     */
    private static final ArrayList<String> persistedUrs = new ArrayList<>();

    private static GoatRole currentRole = new GoatRole();
    private static GoatUserInfo authUserInfo = new GoatUserInfo();
    private static GoatIDispatcherSuccess<GoatUser> loginSuccessDispatcher;

    public static boolean accessTokenIsExist(Context context) {
        // The token check goes through UserPersisted.getAuthUser, so it can trigger a read of the
        // file cache.
        return !TextUtils.isEmpty(currentLoginUser(context).getToken());
    }

    public static GoatRole currentLoginRole() {
        return currentRole;
    }

    public static GoatUser currentLoginUser(Context context) {
        return UserPersisted.getAuthUser(context);
    }

    public static GoatUserInfo currentLoginUserInfo() {
        return authUserInfo;
    }

    public static GoatIDispatcherSuccess<GoatUser> getLoginSuccessDispatcher() {
        return loginSuccessDispatcher;
    }

    public static void logout(Context context) {
        UserPersisted.clear(context);
        resetLoginUserInfo();
    }

    public static void persistedGoatRole(Context context, GoatRole goatRole) {
        currentRole = goatRole;
    }

    public static void persistedGoatUser(Context context, GoatUser goatUser) {
        // A non-empty userId means a full login: the stored user is replaced and the dispatcher,
        // if one is set, is notified. Without a userId, the fields are merged into the existing
        // user and no notification is sent.
        if (!TextUtils.isEmpty(goatUser.getUserId())) {
            UserPersisted.setAuthUser(context, goatUser);
            if (loginSuccessDispatcher != null) {
                loginSuccessDispatcher.onSuccess("success", goatUser);
            }
        } else {
            UserPersisted.updateAuthUser(context, goatUser);
        }
    }

    public static <T> void persistedGoatUserInfo(Context context, String url, T response) {
        if (response == null) {
            return;
        }

        try {
            // The response is serialised to a JSON string and read back as GoatUserInfo. If any
            // exception occurs, it is printed and the previous authUserInfo is kept.
            final Gson gson = new Gson();
            final String json = gson.toJson(response);
            authUserInfo = gson.fromJson(json, GoatUserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetLoginUserInfo() {
        authUserInfo = new GoatUserInfo();
    }

    public static void setLoginSuccessDispatcher(GoatIDispatcherSuccess<GoatUser> dispatcher) {
        AuthManager.loginSuccessDispatcher = dispatcher;
    }

    public static void setNeedPersistedUrs(String[] urs) {
        // Replaces the whole list rather than appending. A null array makes Collections.addAll
        // throw.
        persistedUrs.clear();
        Collections.addAll(persistedUrs, urs);
    }

    public static <T> void persistedGoatUser(Context context, String url, T response) {
        if (response == null) {
            return;
        }

        // Only the first fragment contained in the url is acted on, because of the break below.
        // For example, with fragments ["login", "bind"], the url "/api/login" is handled once. A
        // null url throws as soon as the list is non-empty.
        for (String persistedUr : persistedUrs) {
            if (!url.contains(persistedUr)) {
                continue;
            }

            // The in-memory user info is cleared before parsing, so it is reset even if parsing
            // then fails.
            resetLoginUserInfo();

            try {
                final Gson gson = new Gson();
                final String json = gson.toJson(response);
                final GoatUser authUser = gson.fromJson(json, GoatUser.class);
                if (!TextUtils.isEmpty(authUser.getUserId())) {
                    UserPersisted.setAuthUser(context, authUser);
                    if (loginSuccessDispatcher != null) {
                        loginSuccessDispatcher.onSuccess("success", authUser);
                    }
                } else {
                    UserPersisted.updateAuthUser(context, authUser);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        }

    }
}
