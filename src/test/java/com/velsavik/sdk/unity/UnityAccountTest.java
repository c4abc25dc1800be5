/*
 * Drives a Unity game's account calls through UnityToAndroidActivity against the run's GameServer.
 * Each test checks what the server received and the messages the SDK sends back to Unity by method
 * name. GameApp starts the server and runs the SDK's init provider before the app's onCreate, so
 * every test starts with the SDK initialised. setUp clears Unity's messages and re-points the app
 * at the run's server, and await returns the first message of a name and then clears them all, so
 * each await sees only newer messages. Users get fresh emails because the server and its accounts
 * last for the whole run.
 */
package com.velsavik.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.EnvironmentConfig;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.VelsaVikInitProvider;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import gameserver.GameServer;

/** A Unity game's account calls: UnityToAndroidActivity -> GoatPlatform -> GoatSdk -> the server, results to Unity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UnityAccountTest.GameApp.class)
public class UnityAccountTest {

    /**
     * The game's app on a device: the server runs and is set before the app starts, and the
     * manifest's provider starts before Application.onCreate, as the system does (Robolectric
     * starts no providers by itself).
     */
    public static class GameApp extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // SdkHost.server() also writes GOAT_SERVER_URL into the app's meta-data, so it has to
            // run here, before the provider is attached in onCreate.
            SdkHost.server();
        }

        @Override
        public void onCreate() {
            try {
                // ContentProvider.attachInfo calls the provider's onCreate, so the SDK's init runs
                // now with this Application as its context, which
                // appStartAndLaunchInitialiseAndReportTheGame checks.
                new VelsaVikInitProvider().attachInfo(this,
                        getPackageManager().getProviderInfo(new ComponentName(this, VelsaVikInitProvider.class), 0));
            } catch (PackageManager.NameNotFoundException e) {
                // A provider absent from the manifest fails the app start instead of leaving the
                // SDK uninitialised.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /**
     * Counter shared by all tests for newEmail; together with System.nanoTime it keeps every email
     * new on the run's single server.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    private GameServer server;

    @Before
    public void setUp() {
        // Calling server() in every setUp also restores GOAT_SERVER_URL, which an earlier test may
        // have changed or removed with pointAt.
        server = SdkHost.server();
        // Drops Unity messages left from app start or earlier tests, so await only finds this
        // test's messages.
        UnityPlayer.clearSentMessages();
    }

    @Test
    public void appStartAndLaunchInitialiseAndReportTheGame() {
        // The init provider ran in GameApp.onCreate, so the SDK already holds the Application
        // before any activity exists.
        assertSame(RuntimeEnvironment.getApplication(), GoatSdk.getInstance().getAppContext());
        // The report arrives asynchronously after init; the first one the server received in the
        // run must carry gameId 10001.
        SdkHost.await(() -> !server.getReceived("/api/v1/game2").isEmpty());
        assertEquals("10001", server.getReceived("/api/v1/game2").get(0).get("gameId").getAsString());
        // After launch the SDK must track the launched activity as its current one.
        UnityToAndroidActivity game = launch();
        assertSame(game, GoatSdk.getInstance().getCurrentActivity());
    }

    @Test
    public void defaultLoginSignsInAsGuestThenWithTheSavedToken() throws Exception {
        UnityToAndroidActivity game = launch();
        // Logging out first clears any session left by earlier tests, so this defaultLogin must
        // create a guest.
        game.logout();
        game.defaultLogin();
        JSONObject guest = json(await("OnDefaultLoginSuccessCallback"));
        assertEquals("visitor", guest.getString("userType"));
        // Counts token refreshes so far; the second defaultLogin must reuse the saved token with
        // exactly one refresh rather than create another guest.
        int refreshes = server.getReceived("/api/v1/tokenRefresh").size();
        game.defaultLogin();
        assertEquals(guest.getString("userId"), json(await("OnDefaultLoginSuccessCallback")).getString("userId"));
        assertEquals(refreshes + 1, server.getReceived("/api/v1/tokenRefresh").size());
    }

    @Test
    public void accountLoginChecksThePassword() throws Exception {
        String email = newEmail();
        // addUser returns the new user's id, which is compared later with the id in the success
        // message.
        String userId = server.addUser(email, "pw1");
        UnityToAndroidActivity game = launch();
        game.accountLogin(email, "wrong");
        assertEquals("Wrong password", await("OnChangeLoginFailedCallback"));
        // An empty password is refused with a message different from the one for a wrong password.
        game.accountLogin(email, "");
        assertEquals("Username and password are required", await("OnChangeLoginFailedCallback"));
        game.accountLogin(email, "pw1");
        assertEquals(userId, json(await("OnChangeLoginSuccessCallback")).getString("userId"));
    }

    @Test
    public void sendEmailThenResetPasswordWithTheCode() throws Exception {
        String email = newEmail();
        server.addUser(email, "old");
        UnityToAndroidActivity game = launch();
        Thread.sleep(1000);
        game.sendEmail("not-an-email");
        assertEquals("Invalid email", await("OnSendMailFailed"));
        Thread.sleep(1000);
        // Counts sendEmail requests before the two taps, so exactly one more must arrive.
        int sent = server.getReceived("/api/v1/sendEmail").size();
        game.sendEmail(email);
        game.sendEmail(email); // a double tap: the second is dropped
        await("OnSendMailSuccess");
        // Gives a second request time to reach the server before counting, so a send that was not
        // dropped would show up.
        Thread.sleep(500);
        assertEquals(sent + 1, server.getReceived("/api/v1/sendEmail").size());
        // getCode returns the code the server mailed to this address.
        String code = server.getCode(email);
        assertNotNull(code);
        // Picks whichever of 000000 and 111111 differs from the real code, so this reset must fail
        // as a wrong code.
        game.resetPassword(email, code.equals("000000") ? "111111" : "000000", "new");
        assertEquals("Wrong verification code", await("OnResetPasswordFailed"));
        // The real code sets the new password, which the server's user record then shows.
        game.resetPassword(email, code, "new");
        await("OnResetPasswordSuccess");
        assertEquals("new", server.getUser(email).get("password").getAsString());
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        String email = newEmail();
        server.addUser(email, "old");
        UnityToAndroidActivity game = launch();
        // changePassword acts on the signed-in user, so the test signs in first.
        game.accountLogin(email, "old");
        await("OnChangeLoginSuccessCallback");
        game.changePassword("wrong", "new");
        assertEquals("Wrong password", await("OnResetPasswordFailed"));
        game.changePassword("old", "new");
        await("OnResetPasswordSuccess");
        assertEquals("new", server.getUser(email).get("password").getAsString());
    }

    @Test
    public void bindAccountBindsTheEmailToTheGuest() throws Exception {
        UnityToAndroidActivity game = launch();
        // Logout then defaultLogin gives a new guest, whose id the bound account must keep.
        game.logout();
        game.defaultLogin();
        String guestId = json(await("OnDefaultLoginSuccessCallback")).getString("userId");
        String email = newEmail();
        Thread.sleep(1000);
        game.sendEmail(email);
        await("OnSendMailSuccess");
        // A code that surely differs from the mailed one must be refused before the real one is
        // tried.
        game.bindAccount(email, "pw", "000000".equals(server.getCode(email)) ? "111111" : "000000");
        assertEquals("Wrong verification code", await("OnBindFailedCallBack"));
        game.bindAccount(email, "pw", server.getCode(email));
        JSONObject bound = json(await("OnBindSuccessCallBack"));
        // Binding keeps the guest's user id and adds the email; the password is stored on that
        // same user record.
        assertEquals(guestId, bound.getString("userId"));
        assertEquals(email, bound.getString("email"));
        assertEquals("pw", server.getUser(guestId).get("password").getAsString());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        String email = newEmail();
        String userId = server.addUser(email, "pw");
        UnityToAndroidActivity game = launch();
        game.accountLogin(email, "pw");
        // The token from the success message is the session the logout must end on the server.
        String token = json(await("OnChangeLoginSuccessCallback")).getString("token");
        int logouts = server.getReceived("/api/v1/logOut").size();
        game.logout();
        // The test waits on the server's /api/v1/logOut count, not on a Unity message.
        SdkHost.await(() -> server.getReceived("/api/v1/logOut").size() > logouts);
        // getTokenUser returns null once the server no longer maps the token to a user.
        assertNull(server.getTokenUser(token));
        game.defaultLogin();
        JSONObject next = json(await("OnDefaultLoginSuccessCallback"));
        // With no session left, defaultLogin makes a new visitor instead of signing the logged-out
        // account back in.
        assertNotEquals(userId, next.getString("userId"));
        assertEquals("visitor", next.getString("userType"));
    }

    @Test
    public void bindSocialBeforeSignInSendsNothing() {
        UnityToAndroidActivity game = launch();
        game.bindSocial(1);
        // Runs queued main-looper work so that any message bindSocial posted would reach Unity
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.getSentMessages().isEmpty());
    }

    @Test
    public void rejectedSavedTokenRetriesAsGuestOrReportsTheFailure() throws Exception {
        UnityToAndroidActivity game = launch();
        // Logout then defaultLogin leaves a saved guest token that only the run's server knows.
        game.logout();
        game.defaultLogin();
        await("OnDefaultLoginSuccessCallback");
        // A second server on a free port knows none of the first server's tokens or users.
        GameServer other = GameServer.start(0);
        try {
            SdkHost.pointAt(other.url());
            // The other server rejects the saved guest token, and defaultLogin retries there as a
            // new visitor instead of failing.
            game.defaultLogin();
            assertEquals("visitor", json(await("OnDefaultLoginSuccessCallback")).getString("userType"));
            String email = newEmail();
            other.addUser(email, "pw");
            // An account login on the other server saves a token the run's server never issued.
            game.accountLogin(email, "pw");
            await("OnChangeLoginSuccessCallback");
            SdkHost.pointAt(server.url());
            // Back on the run's server, that saved account token is rejected, and this time the
            // failure reaches Unity instead of a guest retry.
            game.defaultLogin();
            assertEquals("Invalid token, please login again", await("OnDefaultLoginFailedCallback"));
        } finally {
            // Stops the second server even when an assertion fails; the next setUp re-points the
            // SDK at the run's server.
            other.stop();
        }
    }

    @Test
    public void noServerReportsTheNetworkError() {
        UnityToAndroidActivity game = launch();
        game.logout();
        // With GOAT_SERVER_URL removed the SDK uses its own hosts, which cannot be reached here,
        // so the connection error text must reach Unity.
        SdkHost.pointAt(null);
        game.defaultLogin();
        assertEquals("No connection could be established.", await("OnDefaultLoginFailedCallback"));
    }

    @Test
    public void registerAndGuestLoginThroughGoatSdk() {
        launch();
        String email = newEmail();
        // One-slot holder the callbacks write into; it is set back to null before each call so the
        // following await waits for the new result.
        Object[] result = new Object[1];
        GoatRegisterCallback registered = new GoatRegisterCallback() {
            @Override
            public void onSuccess(GoatUserEntity user) {
                result[0] = user;
            }

            @Override
            public void onFailure(int code, String msg) {
                result[0] = msg;
            }
        };
        GoatSdk.getInstance().register(email, "pw", "", registered);
        SdkHost.await(() -> result[0] != null);
        // A first register with a new email succeeds, and the returned user carries that email.
        assertEquals(email, ((GoatUserEntity) result[0]).getData().optString("email"));
        result[0] = null;
        // Registering the same email again must fail with "Account already exists".
        GoatSdk.getInstance().register(email, "pw", "", registered);
        SdkHost.await(() -> result[0] != null);
        assertEquals("Account already exists", result[0]);

        result[0] = null;
        // login without credentials must sign in as a visitor.
        GoatSdk.getInstance().login(new GoatLoginCallback() {
            @Override
            public void onSuccess(GoatUserEntity user) {
                result[0] = user;
            }

            @Override
            public void onFailure(int code, String msg) {
                result[0] = msg;
            }
        });
        SdkHost.await(() -> result[0] != null);
        assertEquals("visitor", ((GoatUserEntity) result[0]).getData().optString("userType"));
    }

    @Test
    public void game10002SignsInWithTheAccountAnEarlierSdkLeft() throws Exception {
        // gameId is set on the EnvironmentConfig singleton by reflection, so the SDK runs as game
        // 10002 for this test only.
        Field gameId = EnvironmentConfig.class.getDeclaredField("gameId");
        gameId.setAccessible(true);
        gameId.set(EnvironmentConfig.getInstance(), "10002");
        try {
            UnityToAndroidActivity game = launch();
            game.logout();
            String email = newEmail();
            String userId = server.addUser(email, "efun-pass");
            // Writes these preferences with the username and password encoded by earlierSdkValue;
            // commit() writes synchronously, so the values are in place before defaultLogin reads
            // them.
            game.getSharedPreferences("Efun.db", Context.MODE_PRIVATE).edit()
                    .putString("login_type_key", "efun")
                    .putString("login_username", earlierSdkValue(game, email))
                    .putString("login_password", earlierSdkValue(game, "efun-pass"))
                    .commit();
            // With no session of its own the SDK reads those preferences and signs in as the
            // stored account, so the id must match the user added above.
            game.defaultLogin();
            assertEquals(userId, json(await("OnDefaultLoginSuccessCallback")).getString("userId"));
        } finally {
            // Sets the field back to null so that later tests in the same process do not run as
            // game 10002.
            gameId.set(EnvironmentConfig.getInstance(), null);
        }
    }

    /** A value as the earlier SDK stored it: DES under the game's key, in Base64, ended by the game's marker. */
    private static String earlierSdkValue(Context game, String value) throws Exception {
        // DESKeySpec takes the first 8 bytes of the resource string as the key and throws if there
        // are fewer; getBytes uses the platform charset.
        SecretKey key = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(game.getString(R.string.goat_games_des_key).getBytes()));
        // The bare DES transformation leaves the cipher mode and padding to the provider's
        // default.
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the Base64 on one line, and the marker string is appended after it without
        // encoding.
        return Base64.encodeToString(des.doFinal(value.getBytes()), Base64.NO_WRAP) + game.getString(R.string.goat_games_des_marker);
    }

    // ---- helpers ----

    static UnityToAndroidActivity launch() {
        // setup() takes the activity through create, start and resume, so the SDK sees it as
        // current before the test calls it.
        return Robolectric.buildActivity(UnityToAndroidActivity.class).setup().get();
    }

    static String newEmail() {
        return "unity" + ids.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
    }

    /** Waits for Unity's next message of this name, returns its text and forgets the messages so far. */
    static String await(String method) {
        // Array slot through which the lambda hands the found text out.
        String[] found = new String[1];
        SdkHost.await(() -> {
            // Scans every message sent so far and stops at the first one with this method name, so
            // when several match, the oldest wins.
            for (UnityPlayer.Message m : UnityPlayer.getSentMessages()) {
                if (m.methodName.equals(method)) {
                    found[0] = m.message;
                    return true;
                }
            }
            return false;
        });
        // Clears all messages, including those of other names, so the next await for the same name
        // waits for a newer message.
        UnityPlayer.clearSentMessages();
        return found[0];
    }

    static JSONObject json(String text) throws Exception {
        // Throws if the text is not JSON, for example a plain failure message.
        return new JSONObject(text);
    }
}
