/*
 * Prompt page, shown through DialogManager.showPermissionPage, that asks the user to grant a
 * permission in system settings before going on. Its text names the app, and it offers only two
 * actions: open the settings screen, or exit the process. Back, close and title are all switched
 * off.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.permissions.GTPermissions;

class PermissionSettingPage extends BaseView {

    private TextView settingText;
    private View settingView, exitView;
    private Activity activity;

    PermissionSettingPage(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return com.velsavik.sdk.util.ResUtils.getLayoutId(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getContext(), "goat_layouts_android_setting");
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);

        // Fills the layout's format string with the app's name, or with "Game" when the name is
        // empty.
        final String name = com.velsavik.sdk.util.ActivityUtils.getAppName(this.activity);
        settingText = (TextView) findViewByName(contentView, "goat_setting_text");
        settingText.setText(activity.getResources().getString(com.velsavik.sdk.util.ResUtils.getStringId(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getContext(), "goat_setting_text"), TextUtils.isEmpty(name) ? "Game" : name));

        settingView = findViewByName(contentView, "goat_permission_setting");
        exitView = findViewByName(contentView, "goat_permission_exit");
        // Dismisses this page before leaving for system settings, and sets the GoatSdkManager flag
        // so that later code knows a storage permission request is pending.
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionSettingPage.this.dismissDialog();
                com.velsavik.sdk.internal.GoatSdkManager.storagePermissionPending = true;
                GTPermissions.gotoPermissionSettings(PermissionSettingPage.this.activity);
            }
        });

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process at once with status 0.
                System.exit(0);
            }
        });
    }

    @Override
    protected void closeAll() {
        super.closeAll();
    }

    @Override
    public boolean isCloseButtonVisible() {
        return false;
    }

    @Override
    public boolean isBackVisible() {
        return false;
    }

    /**
     * Returning 0 makes BaseView skip setting the title.
     */
    @Override
    public int getTitleId() {
        return 0;
    }


}
