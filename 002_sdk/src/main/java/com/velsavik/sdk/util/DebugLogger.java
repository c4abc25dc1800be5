package com.velsavik.sdk.util;

import android.content.Context;
import android.os.Build;
import androidx.core.app.NotificationManagerCompat;
import android.widget.Toast;

import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.view.ViewNavigator;

/**
 * Toast 工具类
 */
public class DebugLogger {
    public static void log(final String msg) {
        showToast(msg);
    }

    public static void showToast(final String msg) {
        final Context mContext = GoatSdk.getInstance().getAppContext();
        // Nothing is shown until the SDK holds a context.
        if (mContext == null) {
            return;
        }
        // On API 25 the in-app dialog is always used.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ViewNavigator.showToast(msg);
        } else {
            boolean isToastPermission = true;
            // From API 25 up, disabled notifications switch to the dialog. Below that a system
            // Toast is always used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                isToastPermission = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
            }

            if (!isToastPermission) {
                ViewNavigator.showToast(msg);
            } else {

                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
