/*
 * Tests the default guest login of GoatSDK under Robolectric against a local game server, using a
 * callback that records what the game was told and how often. Each test starts the example game in
 * release mode, calls defaultLogin, and checks the callback together with the visitorLogin
 * requests the server received. One test points the SDK at a loopback server that answers 500 to
 * count retries. The other two turn the game into the WamGb one through the shared MetaData
 * instance, then restore its context and game id in finally blocks so later tests see the host
 * game again.
 */
package com.velsavik.sdk.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;
import com.velsavik.example.ExampleGameActivity;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.internal.VelsaVikInitProvider;
import com.velsavik.sdk.storage.WamStorage;
import com.velsavik.sdk.testing.SdkHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import gameserver.GameServer;

/** GoatSDK.defaultLogin (QuickLogin) in a release build: its retries, and the storage permission it asks for. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    /**
     * Shared game server from SdkHost; tests that redirect traffic restore its URL into MetaData
     * afterwards.
     */
    private GameServer server;
    /**
     * Activity passed to every SDK call; the retry test rebuilds it after changing the server URL.
     */
    private Activity game;

    /** What the game's dispatcher was told, and how many times. */
    private static class Outcome implements GoatIDispatcherCallback<GoatUser> {
        /**
         * Stays null until the first callback arrives, which is what defaultLogin waits on; any
         * later callback overwrites it.
         */
        String said;
        GoatUser user;
        /**
         * Counts every callback, so a test can prove the game was told exactly once.
         */
        int times;

        @Override
        public void onSuccess(String msg, GoatUser result) {
            // Kept so tests can check which account the login returned.
            user = result;
            said = "success";
            times++;
        }

        @Override
        public void onFailure(int code, String msg) {
            said = "failure " + code + " " + msg;
            times++;
        }

        @Override
        public void onError(Exception e) {
            said = "error";
            times++;
        }
    }

    @Before
    public void startReleaseGame() {
        // GOAT_ENV is set before the activity is built, so every test's game starts in release
        // mode, where the retry test shows a failed guest login is retried.
        server = SdkHost.server();
        MetaData.getInstance(RuntimeEnvironment.getApplication()).setValue("GOAT_ENV", "release");
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    private Outcome defaultLogin() {
        Outcome outcome = new Outcome();
        GoatSDK.getInstance().defaultLogin(game, outcome);
        // Returns as soon as the first callback lands; a later callback may still follow, which is
        // why the retry test waits and idles before counting.
        SdkHost.await(() -> outcome.said != null);
        return outcome;
    }

    @Test
    public void guestLoginRetriesThreeTimesThenReportsTheError() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, read back through getAddress() when
        // the URL is built.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", ex -> { // a server that is down: 500 to everything
            // Only visitorLogin requests are counted, so other SDK calls that hit this server
            // leave tries unchanged.
            if (ex.getRequestURI().getPath().equals("/api/v1/visitorLogin")) tries.incrementAndGet();
            // A length of -1 sends the 500 status with no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        down.start();
        try {
            MetaData.getInstance(game).setValue("GOAT_SERVER_URL", "http://127.0.0.1:" + down.getAddress().getPort());
            // Rebuilt so the login runs from a game started with the down server configured.
            game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            Outcome failed = defaultLogin();
            // The pause and looper idle let any late retry or extra callback arrive before times
            // and tries are checked.
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("error", failed.said);
            assertEquals(1, failed.times);
            // Four tries in release: the first attempt plus three retries, all hidden from the
            // game until the last fails.
            assertEquals(4, tries.get());
            // in sandbox the first error goes straight to the game
            MetaData.getInstance(game).setValue("GOAT_ENV", "sandbox");
            assertEquals("error", defaultLogin().said);
            // Sandbox adds only one try, 4 to 5, so the first error is reported without retrying.
            assertEquals(5, tries.get());
        } finally {
            down.stop(0);
            // GOAT_ENV needs no restore because setup sets it to release again before each test.
            MetaData.getInstance(game).setValue("GOAT_SERVER_URL", server.url());
        }
    }

    @Test
    public void wamGuestWithoutDeviceIdsAsksForStorageFirst() {
        MetaData metaData = MetaData.getInstance(game);
        Context hostContext = becomeWamGame(metaData);
        Map<Integer, String> device = deviceInfo();
        // Waits until Device has filled in the advertising id, so the blanking below comes after
        // that read.
        SdkHost.await(() -> !TextUtils.isEmpty(device.get(Device.Info.ADVERTISING_ID)));
        // put returns the earlier values, which the finally block writes back.
        String efunId = device.put(Device.Info.EFUN_DEVICE_ID, ""); // no shared-storage id yet
        String advertisingId = device.put(Device.Info.ADVERTISING_ID, ""); // and no Play services id
        try {
            assertTrue(metaData.isWamGb());
            // Baseline count, since the shared server keeps requests from earlier tests.
            int visitors = server.getReceived("/api/v1/visitorLogin").size();
            Outcome denied = new Outcome();
            GoatSDK.getInstance().defaultLogin(game, denied);
            answer(PackageManager.PERMISSION_DENIED);
            assertEquals("failure 121200 Storage write limited", denied.said);
            // A denied permission ends the login with failure 121200 before any visitorLogin
            // request is sent.
            assertEquals(visitors, server.getReceived("/api/v1/visitorLogin").size());

            Outcome granted = new Outcome();
            GoatSDK.getInstance().defaultLogin(game, granted);
            // Granted in the shadow application as well, so a later permission check by the SDK
            // also sees it granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            answer(PackageManager.PERMISSION_GRANTED);
            SdkHost.await(() -> granted.said != null);
            assertEquals("success", granted.said);
            assertEquals(visitors + 1, server.getReceived("/api/v1/visitorLogin").size());
            // Index visitors is the first request after the baseline, the one this login sent.
            assertTrue(server.getReceived("/api/v1/visitorLogin").get(visitors).get("payload").getAsString().contains("signature"));
        } finally {
            device.put(Device.Info.EFUN_DEVICE_ID, efunId);
            device.put(Device.Info.ADVERTISING_ID, advertisingId);
            metaData.context = hostContext;
            metaData.setValue("GOAT_GAME_ID", "10001");
        }
    }

    @Test
    public void wamGameSignsInWithTheAccountSavedOnTheDevice() {
        // Runs the init provider as an app start would, before the WAM account is read.
        Robolectric.setupContentProvider(VelsaVikInitProvider.class); // the manifest's provider, as the app's start runs it
        MetaData metaData = MetaData.getInstance(game);
        Context hostContext = becomeWamGame(metaData);
        try {
            // nanoTime keeps the email unique, since the shared server keeps users from earlier
            // runs.
            String email = "wam" + System.nanoTime() + "@example.com";
            String userId = server.addUser(email, "wam-pass");
            // the last login an email login left on the device, name and password as it stored them
            Cache.getInstance().getFileCache(game).writeString("login_type_key", "efun");
            WamStorage.setLoginName(game, email);
            WamStorage.setLoginPassword(game, "wam-pass");
            Outcome signedIn = defaultLogin();
            assertEquals("success", signedIn.said);
            assertEquals(userId, signedIn.user.getUserId());
        } finally {
            // Removed so later tests don't find a saved login type.
            Cache.getInstance().getFileCache(game).remove("login_type_key");
            metaData.context = hostContext;
            metaData.setValue("GOAT_GAME_ID", "10001");
        }
    }

    /** Makes the game the WamGb one: game 10002 in the package com.stgl.global. Returns the host's context. */
    private static Context becomeWamGame(MetaData metaData) {
        Context hostContext = metaData.context;
        metaData.setValue("GOAT_GAME_ID", "10002");
        metaData.context = new ContextWrapper(hostContext) {
            @Override
            public String getPackageName() {
                return "com.stgl.global";
            }
        };
        return hostContext;
    }

    /** The ids Device has read from the device (Device.get). */
    @SuppressWarnings("unchecked")
    private static Map<Integer, String> deviceInfo() {
        try {
            Field info = Device.class.getDeclaredField("INFO");
            info.setAccessible(true);
            return (Map<Integer, String>) info.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's answer to the storage permission the SDK asked for. */
    private void answer(int result) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent asked = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, names);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(game).receiveResult(asked, Activity.RESULT_OK, answer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
