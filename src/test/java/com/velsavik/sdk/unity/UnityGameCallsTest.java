/*
 * Checks a Unity game's non-account calls through UnityToAndroidActivity: what the run's
 * GameServer stores, what appears on screen, the events recorded by the Adjust, Firebase and
 * Facebook analytics classes, and the text sent to Unity. It reuses launch, newEmail and await
 * from UnityAccountTest and runs with its GameApp, so the SDK is initialised and pointed at the
 * server before each test. Analytics counts are taken before a call and compared afterwards,
 * because the recorded event lists keep growing across the run.
 */
package com.velsavik.sdk.unity;

import static com.velsavik.sdk.unity.UnityAccountTest.await;
import static com.velsavik.sdk.unity.UnityAccountTest.launch;
import static com.velsavik.sdk.unity.UnityAccountTest.newEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.List;

import gameserver.GameServer;

/** A Unity game's role, push token, customer service, event, announcement and device calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UnityAccountTest.GameApp.class)
public class UnityGameCallsTest {

    private GameServer server;

    @Before
    public void setUp() {
        // Re-points the SDK at the run's server and clears Unity messages, as
        // UnityAccountTest.setUp does.
        server = SdkHost.server();
        UnityPlayer.clearSentMessages();
    }

    @Test
    public void bindRoleReportsTheRoleOfTheSignedInUser() {
        UnityToAndroidActivity game = launch();
        String userId = signIn(game);
        // Roles accumulate on the server for the whole run, so the new role is the one at index
        // before.
        int before = server.getRoles().size();
        game.bindRole(12, "r1", "Hero", "30");
        SdkHost.await(() -> server.getRoles().size() > before);
        JsonObject role = server.getRoles().get(before);
        assertEquals(userId, role.get("userId").getAsString());
        // The server id, passed as the int 12, is read back as the string 12.
        assertEquals("12", role.get("serverId").getAsString());
    }

    @Test
    public void setUserInfoUploadsThePushToken() {
        UnityToAndroidActivity game = launch();
        String userId = signIn(game);
        game.setUserInfo("push-token-1");
        // The test waits until the server holds the token under the signed-in user's id.
        SdkHost.await(() -> "push-token-1".equals(server.getCloudData(userId)));
    }

    @Test
    public void customerServiceOpensTheServicePageOnceSignedIn() {
        UnityToAndroidActivity game = launch();
        // While logged out, customerService must only show a toast and open no dialog.
        game.logout();
        game.customerService("r1", "Hero", 30, 12, "S12");
        SdkHost.await(() -> "Please log on first!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowDialog.getLatestDialog());

        signIn(game);
        game.customerService("r1", "Hero", 30, 12, "S12");
        // The service page opens as a dialog, and the test waits until it is showing.
        SdkHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog page = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the dialog's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page is the cs URL from the fetched config with the language parameter added.
        assertEquals(server.url() + "/web/cs?language=en", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void trackEventsGoToTheChannelsNamed() {
        UnityToAndroidActivity game = launch();
        // Counts are taken before the calls, since the recorded event lists last for the whole
        // run.
        int cart = adjustCount("v2cart"), creg = adjustCount("v2creg"), opay = adjustCount("v2opay");
        int fbReg = facebookCount("fb_mobile_complete_registration"), fireCart = firebaseCount("add_to_cart");

        // Of these three login events with different channels, exactly two must reach Adjust as
        // v2cart, and none may reach Firebase as add_to_cart.
        game.trackLoginEvent("ADJUST", "add_to_cart");
        game.trackLoginEvent("GOAT", "add_to_cart");
        game.trackLoginEvent("", "add_to_cart");
        // A channel list of FIREBASE,FACEBOOK sends to those two only, not to Adjust; ALL on the
        // next call sends to all three.
        game.trackEvent("complete_registration", "FIREBASE,FACEBOOK", "r1", "Hero", 30, 12, "S12", 100, 1700000000L, "v1");
        game.trackEvent("open_pay_interface", "ALL", "r1", "Hero", 30, 12, "S12", 100, 1700000000L, "v1");
        // Runs the work the calls posted to the main looper before the event lists are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(cart + 2, adjustCount("v2cart"));
        assertEquals(fireCart, firebaseCount("add_to_cart"));
        assertEquals(creg, adjustCount("v2creg"));
        assertEquals(fbReg + 1, facebookCount("fb_mobile_complete_registration"));
        List<android.util.Pair<String, android.os.Bundle>> fire = FirebaseAnalytics.getLoggedEvents();
        // The last two Firebase events are the two trackEvent calls in order, so registration is
        // second to last.
        android.util.Pair<String, android.os.Bundle> reg = fire.get(fire.size() - 2);
        assertEquals("complete_registration", reg.first);
        assertEquals("r1", reg.second.getString("roleID"));
        assertEquals("open_pay_interface", fire.get(fire.size() - 1).first);
        assertEquals(opay + 1, adjustCount("v2opay"));
        // On Facebook, open_pay_interface is logged as fb_mobile_initiated_checkout.
        assertEquals("fb_mobile_initiated_checkout", last(AppEventsLogger.getLoggedEvents()).first);
    }

    @Test
    public void getAnnoucementSendsTheListToUnity() throws Exception {
        // Announcements accumulate on the server, so the one added here is checked as the last in
        // the list.
        server.addAnnouncement("Maintenance", "Servers restart at noon.");
        UnityToAndroidActivity game = launch();
        game.getAnnoucement();
        JSONArray list = new JSONArray(await("OnAnnouncementSuccessCallback"));
        assertEquals("Maintenance", list.getJSONObject(list.length() - 1).getString("title"));
    }

    @Test
    public void osVersionAndNotchReachUnity() {
        UnityToAndroidActivity game = launch();
        // Both strings are what the SDK reports under Robolectric's default device configuration.
        game.IsAndroidP();
        assertEquals("1", await("OnReceiveAndroidType"));
        game.PassNotchParam();
        assertEquals("1_0_0_0_0", await("OnReceiveNotchedParam"));
    }

    @Test
    public void exitGameFinishesTheActivityAndEndsTheProcess() {
        UnityToAndroidActivity game = launch();
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // This manager allows everything except exit: checkExit records the status and throws, so
        // System.exit cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // exitGame must call System.exit, so reaching fail means it returned without exiting.
            game.exitGame();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals(0, status[0]);
        } finally {
            // Restores the previous manager even when the test fails.
            System.setSecurityManager(before);
        }
        // The activity must already be finishing when the exit call is stopped.
        assertTrue(game.isFinishing());
    }

    @Test
    public void obbCheckTracksAMissingExpansionFile() throws Exception {
        // Counts are taken before the launch, since the check runs when the activity is created.
        int obb = adjustCount("v2obb0"), missing = adjustCount("v2obbf");
        UnityToAndroidActivity game = launch();
        // Idling runs any main-looper work the launch queued before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(obb + 1, adjustCount("v2obb0"));
        // With no expansion file, the first launch adds one v2obb0 and one v2obbf.
        assertEquals(missing + 1, adjustCount("v2obbf"));

        String pkg = game.getPackageName();
        int version = game.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // The file name uses the app's versionCode and package, e.g. main.1.<package>.obb under
        // Android/obb/<package>.
        assertTrue(new File(dir, "main." + version + "." + pkg + ".obb").createNewFile());
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(obb + 2, adjustCount("v2obb0"));
        // Now that the file exists, the second launch adds a v2obb0 but no v2obbf.
        assertEquals(missing + 1, adjustCount("v2obbf"));
    }

    // ---- helpers ----

    /** Signs in a new email user through accountLogin; returns its user id. */
    private String signIn(UnityToAndroidActivity game) {
        String email = newEmail();
        String userId = server.addUser(email, "pw");
        game.accountLogin(email, "pw");
        // Waiting for the success message makes sure the returned user is the one signed in.
        await("OnChangeLoginSuccessCallback");
        return userId;
    }

    private static int adjustCount(String token) {
        // Iterating a Collections.synchronizedList requires holding its lock, which is the list
        // itself.
        synchronized (Adjust.getTrackedEvents()) {
            int n = 0;
            for (AdjustEvent e : Adjust.getTrackedEvents()) if (token.equals(e.eventToken)) n++;
            return n;
        }
    }

    private static int firebaseCount(String name) {
        // Each logged entry is a pair whose first value is the event name.
        return (int) FirebaseAnalytics.getLoggedEvents().stream().filter(p -> name.equals(p.first)).count();
    }

    private static int facebookCount(String name) {
        return (int) AppEventsLogger.getLoggedEvents().stream().filter(p -> name.equals(p.first)).count();
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }
}
