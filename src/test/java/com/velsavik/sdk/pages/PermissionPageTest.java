/*
 * Checks the storage permission flow when the system refuses for good. requestStoragePermission on
 * the game activity starts a permission request, and the test answers it the way the system would,
 * with every asked name denied. It then expects one onDenied call and a settings page whose button
 * opens the app's details screen. Pausing and resuming the activity, as on return from settings,
 * must show the page again. Teardown clears pages.
 */
package com.velsavik.sdk.pages;

import static com.velsavik.sdk.pages.Pages.*;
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
        // Starts the test server; this test reads nothing from it.
        SdkHost.server();
        // Keeps the controller so the activity can be paused and resumed later.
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
        // The permission request shows up as an activity started for result on the game activity,
        // and the test waits until it is queued.
        SdkHost.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // the system's answer: both storage permissions refused, "don't ask again"
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Reuses the names the SDK asked for so the answer lines up one to one; two names, for
        // example, give an int[2] filled with PERMISSION_DENIED.
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] refused = new int[names.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, refused);
        // Delivering the answer drives the SDK's result handling, which reports the refusal.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        SdkHost.await(() -> page("goat_permission_setting") != null);
        // The refusal calls onDenied once, and never onGranted.
        assertEquals("[denied]", results.toString());
        assertEquals("VelsaVik SDK needs the storage permission. Please allow it in the settings.", text("goat_setting_text"));

        // The settings button closes the page and opens the app's details screen.
        click("goat_permission_setting");
        assertNull(page("goat_permission_setting"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The screen targets this app through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Pausing and resuming stands for coming back from settings, and since the permission is
        // still refused the page is shown again.
        game.pause().resume();
        SdkHost.await(() -> page("goat_permission_setting") != null);
        // The shown page also offers the exit button.
        assertNotNull(page("goat_permission_exit"));
    }
}
