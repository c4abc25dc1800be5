package com.velsavik.sdk.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;
import com.velsavik.sdk.view.ViewNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** V2's permission page: GoatSdk.requestStoragePermission, refused for good -> PermissionSettingView. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPageTest {

    @After
    public void closePages() {
        ViewNavigator.clearPages();
    }

    @Test
    public void refusedStorageShowsTheSettingsPageAndAgainOnReturn() {
        SdkHost.server();
        ActivityController<UnityToAndroidActivity> game = Robolectric.buildActivity(UnityToAndroidActivity.class).setup();
        Activity activity = game.get();
        List<String> results = new ArrayList<>();
        GoatSdk.getInstance().requestStoragePermission(activity, new GoatPermissionCallback() {
            @Override
            public void onGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied() {
                results.add("denied");
            }
        });
        SdkHost.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // the system's answer: both storage permissions refused, "don't ask again"
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] refused = new int[names.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, refused);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        SdkHost.await(() -> page("goat_permission_setting") != null);
        assertEquals("[denied]", results.toString());
        assertEquals("VelsaVik SDK needs the storage permission. Please allow it in the settings.", text("goat_setting_text"));

        click("goat_permission_setting");
        assertNull(page("goat_permission_setting"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        game.pause().resume();
        SdkHost.await(() -> page("goat_permission_setting") != null);
        assertNotNull(page("goat_permission_exit"));
    }

    // ---- helpers ----

    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The shown page (newest first) holding a view of this id name, or null. */
    private static Dialog page(String name) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id(name)) != null) {
                return d;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(String name) {
        // lets a page just shown attach to its window (its views are bound then)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog d = page(name);
        assertNotNull("no shown page with " + name, d);
        return (T) d.findViewById(id(name));
    }

    private static void click(String name) {
        find(name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(String name, String text) {
        ((EditText) find(name)).setText(text);
    }

    private static String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }
}
