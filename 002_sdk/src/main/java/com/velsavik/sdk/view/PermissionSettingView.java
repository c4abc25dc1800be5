/*
 * Permission prompt page with no back or close button and no title. It puts the app's name into a
 * settings message and offers two ways out: opening the system permission settings for the
 * activity, or ending the process. The activity passed to the constructor supplies the app name,
 * the string resources and the target of the settings request.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.util.AppInfoUtil;
import com.velsavik.sdk.util.ResUtils;

class PermissionSettingView extends BaseFormView {
    private View permissionSettingButton;
    private View exitButton;
    private TextView settingText;
    private Activity activity;

    PermissionSettingView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutResId(GoatSdk.getInstance().getAppContext(), "goat_layouts_android_setting");
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        String applicationName = AppInfoUtil.getAppName(this.activity);
        this.settingText = this.findView(view, "goat_setting_text");
        // The app name fills the string resource's format argument; an empty or null name falls
        // back to "Game".
        this.settingText.setText(this.activity.getResources().getString(ResUtils.getStringResId(GoatSdk.getInstance().getAppContext(), "goat_setting_text"), TextUtils.isEmpty(applicationName) ? "Game" : applicationName));
        this.permissionSettingButton = this.findView(view, "goat_permission_setting");
        this.exitButton = this.findView(view, "goat_permission_exit");
        this.permissionSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this page's dialog and raises GoatSdk's storage-check flag before handing
                // off to the settings screen.
                PermissionSettingView.this.dismissDialog();
                GoatSdk.needsStorageCheck = true;
                GTPermissions.gotoPermissionSettings(PermissionSettingView.this.activity);
            }
        });
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process, not just the SDK page.
                System.exit(0);
            }
        });
    }

    @Override
    protected void onCloseClicked() {
        super.onCloseClicked();
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    @Override
    public boolean showBack() {
        return false;
    }

    @Override
    public boolean showClose() {
        return false;
    }
}
