/*
 * Maps an integer request tag to a full endpoint URL. The tag picks a base host group, the base
 * passes through UrlProviderV2.onServer so a configured server URL can replace its scheme and
 * host, and a switch adds the path suffix. Only tags 0, 1, 11, 13, 102 and 103 change host with
 * the sandbox flag. Every other tag uses a fixed host, or for tag 300 the games URL stored in the
 * session.
 */
package com.velsavik.sdk.user;

import android.text.TextUtils;

import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.internal.EnvironmentConfig;
import com.velsavik.sdk.internal.UserSessionStore;

class UrlProviderV1 {

    static String buildUrl(int requestTag) {
        StringBuilder sb = new StringBuilder();
        String baseUrl;
        String postFix;
        // Groups: 0, 1, 11, 13, 102 and 103 go to the api host; 2, 3, 4, 6 and 10 to the login
        // host; 100 and 101 to the pay host; 14 and 15 to the sdk host; 300 to the games or portal
        // host; 400 to the message host. Everything else, including unknown tags, goes to the user
        // host.
        if (requestTag == 0 || requestTag == 1 || requestTag == 11 || requestTag == 13
                || requestTag == 102 || requestTag == 103) {
            baseUrl = EnvironmentConfig.getInstance().isSandbox() ? "https://apisandbox.studio.example/api/v1/" : "https://api.studio.example/api/v1/";
        } else if (requestTag == 3 || requestTag == 10 || requestTag == 4 || requestTag == 2 || requestTag == 6) {
            // the sandbox flag is read, but the production host is always used
            EnvironmentConfig.getInstance().isSandbox();
            baseUrl = "https://login.studio.example/api/v1/";
        } else if (requestTag == 100 || requestTag == 101) {
            EnvironmentConfig.getInstance().isSandbox();
            baseUrl = "https://pay.studio.example/api/v1/";
        } else if (requestTag == 14 || requestTag == 15) {
            baseUrl = "https://sdk.studio.example/api/v1/";
        } else if (requestTag == 300) {
            // A non-empty games URL from the session wins, and the portal host is only the
            // fallback.
            if (!TextUtils.isEmpty(UserSessionStore.getInstance().getGamesUrl())) {
                baseUrl = UserSessionStore.getInstance().getGamesUrl();
            } else {
                Logger.error("GoatDataHelper getGameUrl is null ");
                EnvironmentConfig.getInstance().isSandbox();
                baseUrl = "https://portal.studio.example";
            }
        } else if (requestTag == 400) {
            EnvironmentConfig.getInstance().isSandbox();
            baseUrl = "https://msgservice.studio.example/";
        } else {
            EnvironmentConfig.getInstance().isSandbox();
            baseUrl = "https://user.studio.example/api/v1/";
        }
        // The override also applies to the session's games URL, so a configured server replaces
        // that host too.
        baseUrl = UrlProviderV2.onServer(baseUrl);
        // Tags 3 and 10 share the suffix "quickStart". A tag missing here, such as 12, gets the
        // user host and an empty suffix, so the bare base URL is returned.
        switch (requestTag) {
            case 0:
                postFix = "game2";
                break;
            case 1:
                postFix = "register";
                break;
            case 2:
                postFix = "emailIn";
                break;
            case 3:
                postFix = "quickStart";
                break;
            case 4:
                postFix = "thirdIn";
                break;
            case 5:
                postFix = "changePassword";
                break;
            case 6:
                postFix = "logout";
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
                postFix = "quickStart";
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
                // Starts with a slash because the portal base has no trailing slash, unlike the
                // /api/v1/ bases.
                postFix = "/api/loadPost/client";
                break;
            case 400:
                postFix = "tpApi/openMessages";
                break;
            default:
                postFix = "";
                break;
        }
        // Example: tag 100 with no server override gives the pay host's /api/v1/ base followed by
        // "order".
        return sb.append(baseUrl).append(postFix).toString();
    }
}
