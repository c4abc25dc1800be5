/*
 * Turns an integer endpoint id into a URL like BaseUrlBuilder, with a host switch and a path
 * switch appended directly, but spreads ids over several hosts. Ids 0, 1, 11, 13, 102 and 103 go
 * to the main host; 2, 3, 4, 6 and 10 to the login host; 100 and 101 to the pay host. Ids 14 and
 * 15, 300 and 400 each have their own host, and every other id goes to the user host. Some paths
 * also differ from BaseUrlBuilder's for the same id, such as 2, 3, 4, 6 and 10.
 */
package com.velsavik.sdk.api;

import com.velsavik.sdk.internal.GameConfig;

/**
 * Builds request URLs from an endpoint id, spread over per-service hosts.
 */
class EndpointUrlBuilder {

    /**
     * Host and path are chosen independently, so moving an id to another host means editing both
     * switches; id 10 gives the login host plus quickStart, the same URL as id 3.
     */
    static String buildUrl(int endpoint) {
        final StringBuilder urlBuilder = new StringBuilder();
        final String baseUrl;
        final String api;

        // Host by endpoint id
        switch (endpoint) {
            case 0:
            case 1:
            case 11:
            case 13:
            case 102:
            case 103: {
                // This is the only branch whose two arms differ, so the debug flag changes the URL
                // for these six ids alone; the later ternaries return one host either way.
                baseUrl = GameConfig.getInstance().isDebug()
                        ? "https://apisandbox.publisher.example/api/v1/"
                        : "https://api.publisher.example/api/v1/";
                break;
            }
            case 2:
            case 3:
            case 4:
            case 6:
            case 10: {
                baseUrl = GameConfig.getInstance().isDebug()
                        ? "https://login.publisher.example/api/v1/"
                        : "https://login.publisher.example/api/v1/";
                break;
            }

            case 100:
            case 101: {
                baseUrl = GameConfig.getInstance().isDebug()
                        ? "https://pay.publisher.example/api/v1/"
                        : "https://pay.publisher.example/api/v1/";
                break;
            }

            // These ids get the same fixed host as in BaseUrlBuilder, with no debug check.
            case 14:
            case 15: {
                baseUrl = "https://sdk.publisher.example/api/v1/";
                break;
            }

            case 300: {
                baseUrl = GameConfig.getInstance().isDebug()
                        ? "https://content.publisher.example/api/"
                        : "https://content.publisher.example/api/";
                break;
            }

            case 400: {
                baseUrl = "https://msgservice.publisher.example/";
                break;
            }

            // This catches 5, 7, 8, 9, 12 and 16 as well as unknown ids; an unknown id pairs this
            // host with the empty default path.
            default: {
                baseUrl = GameConfig.getInstance().isDebug()
                        ? "https://user.publisher.example/api/v1/"
                        : "https://user.publisher.example/api/v1/";
                break;
            }
        }

        // Path by endpoint id
        switch (endpoint) {
            case 0: {
                api = "game2";
                break;
            }
            case 1: {
                api = "register";
                break;
            }
            case 2: {
                api = "emailIn";
                break;
            }
            case 3: {
                api = "quickStart";
                break;
            }
            case 4: {
                api = "thirdIn";
                break;
            }
            case 5: {
                api = "changePassword";
                break;
            }
            case 6: {
                api = "logout";
                break;
            }
            case 7: {
                api = "binding";
                break;
            }
            case 8: {
                api = "sendEmail";
                break;
            }
            case 9: {
                api = "resetPassword";
                break;
            }
            case 10: {
                api = "quickStart";
                break;
            }
            case 11: {
                api = "userRole";
                break;
            }
            case 12: {
                api = "adjust";
                break;
            }
            case 13: {
                api = "userToken";
                break;
            }
            case 14: {
                api = "firebase/upload";
                break;
            }
            case 15: {
                api = "adjust/upload";
                break;
            }
            case 16: {
                api = "userInfo";
                break;
            }

            case 100: {
                api = "order";
                break;
            }
            case 101: {
                api = "verify";
                break;
            }
            case 102: {
                api = "verifyBazaar";
                break;
            }
            case 103: {
                api = "preVerify";
                break;
            }

            case 300: {
                api = "loadPost/client";
                break;
            }
            case 400: {
                api = "tpApi/openMessages";
                break;
            }
            default: {
                api = "";
                break;
            }
        }

        // Every host ends in a slash, which this plain concatenation depends on.
        urlBuilder.append(baseUrl);
        urlBuilder.append(api);
        return urlBuilder.toString();
    }
}
