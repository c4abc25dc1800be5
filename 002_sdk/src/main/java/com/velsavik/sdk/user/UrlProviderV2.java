/*
 * Maps an integer request tag to a full endpoint URL in the same three steps as UrlProviderV1:
 * pick a base host, pass it through onServer, then add a suffix. Here every tag except 14, 15, 300
 * and 400 goes to the api host, which follows the sandbox flag, and the tag 300 fallback also has
 * a sandbox variant. Tags 2, 3, 4, 6 and 10 get different suffixes than in UrlProviderV1, and tags
 * 3 and 10 no longer share one. onServer is also called by UrlProviderV1.
 */
package com.velsavik.sdk.user;

import android.text.TextUtils;

import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.internal.EnvironmentConfig;
import com.velsavik.sdk.internal.UserSessionStore;

class UrlProviderV2 {

    static String buildUrl(int requestTag) {
        StringBuilder sb = new StringBuilder();
        String baseUrl;
        String postFix;
        if (requestTag == 14 || requestTag == 15) {
            // the sandbox flag is read, but the production host is always used
            EnvironmentConfig.getInstance().isSandbox();
            baseUrl = "https://sdk.studio.example/api/v1/";
        } else if (requestTag == 300) {
            // A non-empty games URL stored in the session is used as is, and only an empty one
            // falls back to the sandbox or production portal.
            if (!TextUtils.isEmpty(UserSessionStore.getInstance().getGamesUrl())) {
                baseUrl = UserSessionStore.getInstance().getGamesUrl();
            } else {
                Logger.error("GoatDataHelper getGameUrl is null ");
                baseUrl = EnvironmentConfig.getInstance().isSandbox() ? "https://portalsandbox.studio.example" : "https://portal.studio.example";
            }
        } else if (requestTag == 400) {
            EnvironmentConfig.getInstance().isSandbox();
            baseUrl = "https://msgservice.studio.example/";
        } else {
            // Covers every other tag, unknown ones included; an unknown tag then gets an empty
            // suffix and returns just this base.
            baseUrl = EnvironmentConfig.getInstance().isSandbox() ? "https://apisandbox.studio.example/api/v1/" : "https://api.studio.example/api/v1/";
        }
        baseUrl = onServer(baseUrl);
        switch (requestTag) {
            case 0:
                postFix = "game2";
                break;
            case 1:
                postFix = "register";
                break;
            case 2:
                postFix = "login";
                break;
            case 3:
                postFix = "visitorLogin";
                break;
            case 4:
                postFix = "socialiteLogin";
                break;
            case 5:
                postFix = "changePassword";
                break;
            case 6:
                postFix = "logOut";
                break;
            case 7:
                postFix = "binding";
                break;
            case 8:
                postFix = "sendEmail";
                break;
            case 9:
                postFix = "resetPassword";
                break;
            case 10:
                postFix = "tokenRefresh";
                break;
            case 11:
                postFix = "userRole";
                break;
            case 13:
                postFix = "userToken";
                break;
            case 14:
                postFix = "firebase/upload";
                break;
            case 15:
                postFix = "adjust/upload";
                break;
            case 16:
                postFix = "userInfo";
                break;
            case 100:
                postFix = "order";
                break;
            case 101:
                postFix = "verify";
                break;
            case 102:
                postFix = "verifyBazaar";
                break;
            case 103:
                postFix = "preVerify";
                break;
            case 300:
                postFix = "/api/loadPost/client";
                break;
            case 400:
                postFix = "tpApi/openMessages";
                break;
            default:
                postFix = "";
                break;
        }
        // Example: tag 10 with no server override gives the api host's /api/v1/ base followed by
        // "tokenRefresh".
        return sb.append(baseUrl).append(postFix).toString();
    }

    /**
     * With the app's meta-data GOAT_SERVER_URL set (e.g. http://127.0.0.1:8080), the base URL's
     * scheme and host are replaced by it and its path is kept; unset, the base URL stays.
     */
    static String onServer(String baseUrl) {
        String serverUrl = EnvironmentConfig.getInstance().getServerUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            return baseUrl;
        }
        // For an https base, indexOf("://") is 5, so the search starts at index 8, past the
        // scheme; the first slash after the host starts the kept path, such as /api/v1/.
        int pathStart = baseUrl.indexOf('/', baseUrl.indexOf("://") + 3);
        // A base with no slash after the host, such as the portal fallback, gives -1 and returns
        // the server URL alone; tag 300's suffix then supplies the leading slash.
        return serverUrl + (pathStart < 0 ? "" : baseUrl.substring(pathStart));
    }
}
