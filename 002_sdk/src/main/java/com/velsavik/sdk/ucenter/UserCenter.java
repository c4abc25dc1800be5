/*
 * Entry point to the account UI: it decides which screen to open and stores the callbacks that
 * those screens fetch later. Both launch methods record the given dispatchers in static fields,
 * and for a user bound to "goat" first copy the current token into the local account database.
 * Login opens the quick-login page when saved accounts exist, and the profile page only after user
 * info loads. A tag-keyed listener map fans out user-info changes.
 */
package com.velsavik.sdk.ucenter;

import android.app.Activity;
import android.content.Context;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.ucenter.listener.UserInfoChangedListener;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.persistent.Database;
import com.velsavik.sdk.ucenter.ui.fgts.LoginFgt;
import com.velsavik.sdk.ucenter.ui.fgts.QuickLoginFgt;
import com.velsavik.sdk.ucenter.ui.fgts.VisitorFgt;
import com.velsavik.sdk.ucenter.ui.fgts.profile.ProfileFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class UserCenter {
    /**
     * Keyed by tag, so adding a second listener under the same tag replaces the first.
     */
    private static HashMap<String, UserInfoChangedListener> userInfoChangedListeners;
    private static Database database;
    /**
     * These three dispatchers are overwritten on each launch, so the screens always read whatever
     * the most recent launch call passed in.
     */
    private static GoatIDispatcher<GoatUser> subscribeSignInEvent;
    private static GoatIDispatcher<None> subscribeLogoutEvent;
    private static GoatIDispatcher<GoatUser> subscribeBindGoatEvent;

    /**
     * True only when the bind list contains "goat"; a null or empty list returns false.
     */
    private static boolean isGoatType(Activity activity) {
        GoatUser currentLoginUser = AuthManager.currentLoginUser(activity);
        if (currentLoginUser.getBindList() == null || currentLoginUser.getBindList().length == 0) {
            return false;
        }
        for (String bindType : currentLoginUser.getBindList()) {
            if ("goat".equals(bindType)) {
                return true;
            }
        }
        return false;
    }

    private static void saveCurrentUserTokenToDatabase(Activity activity) {
        if (!isGoatType(activity)) {
            return;
        }
        GoatUser currentLoginUser = AuthManager.currentLoginUser(activity);
        // Looks up the stored account for the current user id and writes back the current token,
        // so quick login later uses the latest token.
        getLocalDatabase(activity).getOneByUserId(activity, currentLoginUser.getUserId(), new GoatIDispatcherSuccess<AccountEntity>() {
            @Override
            public void onSuccess(String extra, AccountEntity accountEntity) {
                accountEntity.token = currentLoginUser.getToken();
                getLocalDatabase(activity).insertOrUpdate(accountEntity);
            }
        });
    }

    public static void launchLoginUserCenterUI(Activity activity, GoatIDispatcher<GoatUser> iDispatcher) {
        UserCenter.subscribeSignInEvent = iDispatcher;
        saveCurrentUserTokenToDatabase(activity);
        getLocalDatabase(activity).getList(activity, new GoatIDispatcherSuccess<List<AccountEntity>>() {
            @Override
            public void onSuccess(String extra, List<AccountEntity> accountEntities) {
                // A null or empty list counts as no saved accounts and opens the full login page.
                if (accountEntities != null && accountEntities.size() != 0) {
                    PageUtils.startIntent(activity, QuickLoginFgt.class);
                } else {
                    PageUtils.startIntent(activity, LoginFgt.class);
                }
            }
        });
    }

    public static void launchProfileUserCenterUI(final Activity activity, GoatIDispatcher<GoatUser> signInEvent, GoatIDispatcher<GoatUser> bindGoatEvent, GoatIDispatcher<None> logoutEvent) {
        UserCenter.subscribeSignInEvent = signInEvent;
        UserCenter.subscribeLogoutEvent = logoutEvent;
        UserCenter.subscribeBindGoatEvent = bindGoatEvent;
        // Users not bound to "goat" get the visitor page and skip both the token save and the
        // user-info request.
        if (!isGoatType(activity)) {
            PageUtils.startIntent(activity, VisitorFgt.class);
        } else {
            saveCurrentUserTokenToDatabase(activity);
            // The profile page opens only from the success callback, so when the request fails no
            // page is started here.
            GoatHttpApi.getUserInfo(activity, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUserInfo>() {
                @Override
                public void onSuccess(String extra, GoatUserInfo goatUserInfo) {
                    PageUtils.startIntent(activity, ProfileFgt.class);
                }
            }), new TypeToken<Resp<GoatUserInfo>>() {});
        }
    }

    public static Database getLocalDatabase(Context context) {
        // Lazily created from the first context passed in, then shared by every caller.
        if (database == null) {
            database = new Database(context);
        }
        return database;
    }

    public static void addUserInfoChangedListener(String tag, UserInfoChangedListener listener) {
        if (userInfoChangedListeners == null) {
            userInfoChangedListeners = new HashMap<>();
        }
        userInfoChangedListeners.put(tag, listener);
    }

    public static void removeUserInfoChangedListener(String tag) {
        // Creates the map even on removal, so remove never hits a null map.
        if (userInfoChangedListeners == null) {
            userInfoChangedListeners = new HashMap<>();
        }
        userInfoChangedListeners.remove(tag);
    }

    public static void notifyUserInfoChanged(GoatUserInfo userInfo) {
        // Returns quietly when no listener has ever been added.
        if (userInfoChangedListeners == null) {
            return;
        }
        for (UserInfoChangedListener listener : userInfoChangedListeners.values()) {
            listener.changed(userInfo);
        }
    }

    public static GoatIDispatcher<GoatUser> getSubscribeSignInEvent() {
        return subscribeSignInEvent;
    }

    public static GoatIDispatcher<None> getSubscribeLogoutEvent() {
        return subscribeLogoutEvent;
    }

    public static GoatIDispatcher<GoatUser> getSubscribeBindGoatEvent() {
        return subscribeBindGoatEvent;
    }


}
