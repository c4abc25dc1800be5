/*
 * Reports the session's Adjust ID for a user by calling ApiFacade.getUserRole once the ID exists,
 * and records success through UserSessionStore.markAdjustIdNew. If the ID is already stored, the
 * request goes out at once; otherwise a Handler checks for it every 5 seconds. Repeat calls for
 * the same user are skipped once both Adjust flags are set.
 */
package com.velsavik.sdk.internal;

import android.os.Handler;
import android.text.TextUtils;

import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.BaseCallback;
import com.velsavik.sdk.util.Logger;

import org.json.JSONObject;

public class AdjustIdReporter {


    /**
     * Seconds spent polling. The field is static and is reset to 0 each time a polling run starts.
     */
    private static int waitedSeconds = 0;

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
     * Looper.
     */
    public static void reportAdjustId(String userId) {

        if (EnvironmentConfig.getInstance().isDebug()) {
            Logger.error(UserSessionStore.getInstance().getAdjustId());
        }
        // Skips the request only when both flags are set and the stored user ID equals userId; a
        // different user triggers a new report.
        if (UserSessionStore.getInstance().hasAdjustIdFlag() && UserSessionStore.getInstance().hasAdjustIdNewFlag() && UserSessionStore.getInstance().getUserId().equals(userId)) {
            return;
        }
        if (!TextUtils.isEmpty(UserSessionStore.getInstance().getAdjustId())) {
            ApiFacade.getUserRole(userId, new BaseCallback() {
                @Override
                public void onResponse(int statusCode, JSONObject response) {
                    // Only errCode 0 sets the flag; a missing errCode reads as -1 and leaves it
                    // unset, so a later call reports again.
                    if (response.optInt("errCode", -1) == 0) {
                        UserSessionStore.getInstance().markAdjustIdNew();
                    }
                }

                @Override
                public void onError(int exception, String response) {
                    super.onError(exception, response);
                }
            });
        } else {
            // Poll every 5 seconds until the Adjust ID is available, giving up after 60 seconds
            waitedSeconds = 0;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                // Each empty check reposts itself before counting, and at 60 seconds removes that
                // pending post; checks run at 5, 10 … 60 seconds, 12 in all, then stop.
                if (TextUtils.isEmpty(UserSessionStore.getInstance().getAdjustId())) {
                    handler.postDelayed(this, 5000);
                    waitedSeconds += 5;
                    if (waitedSeconds >= 60) {
                        handler.removeCallbacks(this);
                    }
                    Logger.error("AdjustID is null");
                    return;
                }
                ApiFacade.getUserRole(userId, new BaseCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject response) {
                        if (response.optInt("errCode", -1) == 0) {
                            UserSessionStore.getInstance().markAdjustIdNew();
                        }
                    }

                    @Override
                    public void onError(int exception, String response) {
                        super.onError(exception, response);
                    }
                });

                handler.removeCallbacks(this);
                }
            }, 5000);
        }
    }


}
