package com.velsavik.sdk.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.velsavik.sdk.permission.GoatPermissions;

/**
 * Runtime permissions for the V2 line:
 * GTPermissions.with(activity).constantRequest().permission(...).request(onPermission).
 * The request itself is permission.GoatPermissions' (one implementation serves both names).
 */
public final class GTPermissions {

    private final GoatPermissions request;

    private GTPermissions(Activity activity) {
        this.request = GoatPermissions.with(activity);
    }

    public static GTPermissions with(Activity activity) {
        return new GTPermissions(activity);
    }

    public GTPermissions constantRequest() {
        request.constantRequest();
        return this;
    }

    public GTPermissions permission(String... permissions) {
        request.permission(permissions);
        return this;
    }

    public void request(OnPermission callback) {
        request.request(callback);
    }

    /**
     * Whether every one of permissions is held (always, below Android 6, where they are granted at
     * install).
     */
    public static boolean isHasPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system settings page of this app, where the user can grant what was refused for
     * good.
     */
    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
