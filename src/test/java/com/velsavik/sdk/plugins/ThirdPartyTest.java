/*
 * Exercises the SDK's third-party sign-in, binding and Facebook sharing inside Robolectric against
 * the test game server from SdkHost. Each test starts the example game, calls GoatSDK, then plays
 * the system's part through answer, which returns a result for the activity the SDK started. It
 * then waits until the Outcome callback fills said. Flow-starting calls first sleep through
 * afterTapGuard so the SDK's double-tap window does not drop them. The accounts set on
 * LoginManager and GoogleSignIn decide what each flow returns, and null accounts end in a cancel
 * toast. The server is then read back for bindings and per-user upload counts.
 */
package com.velsavik.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velsavik.example.ExampleGameActivity;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.share.ShareLinkPicture;
import com.velsavik.sdk.share.ShareLocalPicture;
import com.velsavik.sdk.share.ShareScreenshotPicture;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.testing.Outcome;
import com.velsavik.sdk.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    /**
     * setup() runs create, start and resume, so the SDK gets a live, visible activity to start its
     * flows from.
     */
    private static ExampleGameActivity startGame() {
        return Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    /** The SDK's guard drops a second call of the same kind within 800 ms, as a double tap. */
    private static void afterTapGuard() {
        try {
            // 850 ms is 50 ms past the 800 ms window. An interrupt is rethrown unchecked so the
            // test fails instead of going on before the window has passed.
            Thread.sleep(850);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands back the result of the activity the SDK opened with this request code, as the system would. */
    private static void answer(Activity game, int requestCode) {
        // The SDK may start its activity only after other work has run, so the test polls until
        // the next started activity carries the expected request code rather than peeking once.
        SdkHost.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(game).peekNextStartedActivityForResult();
            return next != null && next.requestCode == requestCode;
        });
        // get, unlike peek, removes the entry from the shadow's queue, so the next answer finds
        // the next started activity.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The result code is always RESULT_OK with an empty intent. The cancel test shows the
        // outcome then comes from the account set on the provider double, not from this result.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Returns the signed-in user only when said starts with "success: ", which is nine characters,
     * hence substring(0, 9). A failure message fails the assertion, and one shorter than nine
     * characters throws.
     */
    private static GoatUser signIn(Activity game, String type, int requestCode) {
        afterTapGuard();
        Outcome<GoatUser> outcome = new Outcome<>();
        GoatSDK.getInstance().signInWithThird(game, type, outcome);
        answer(game, requestCode);
        SdkHost.await(() -> outcome.said != null);
        assertEquals("success: ", outcome.said.substring(0, 9));
        return outcome.data;
    }

    @Test
    public void facebookSignInSignsInTheFacebookAccount() {
        GameServer server = SdkHost.server();
        LoginManager.setAccount("fb-6001", "Fb Player", "fb6001@example.com");
        ExampleGameActivity game = startGame();
        GoatUser user = signIn(game, "facebook", 64206);
        // The server stores the provider's account id under bindings, keyed by the sign-in type,
        // on the user the SDK returned.
        assertEquals("fb-6001", server.getUser(user.getUserId()).getAsJsonObject("bindings").get("facebook").getAsString());
    }

    @Test
    public void googleSignInSignsInTheGoogleAccount() {
        GameServer server = SdkHost.server();
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-6002", "id-token-6002", "g6002@example.com", "G Player", Uri.parse("https://example.com/g.png")));
        ExampleGameActivity game = startGame();
        GoatUser user = signIn(game, "google", 10012);
        assertEquals("g-6002", server.getUser(user.getUserId()).getAsJsonObject("bindings").get("google").getAsString());
    }

    @Test
    public void bindWithThirdBindsGoogleToTheGuest() {
        GameServer server = SdkHost.server();
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-6003", "id-token-6003", "g6003@example.com", "G Three", null));
        ExampleGameActivity game = startGame();
        Outcome<GoatUser> guest = new Outcome<>();
        // The guest login comes first, so the later bind has an existing account to attach the
        // Google account to.
        GoatSDK.getInstance().defaultLogin(game, guest);
        SdkHost.await(() -> guest.said != null);
        afterTapGuard();
        Outcome<GoatUser> bound = new Outcome<>();
        GoatSDK.getInstance().bindWithThird(game, "google", bound);
        answer(game, 10012);
        SdkHost.await(() -> bound.said != null);
        assertEquals("success: ", bound.said.substring(0, 9));
        // The binding is looked up on the guest's own user id, which shows it went onto that
        // account and did not create a new one.
        assertEquals("g-6003", server.getUser(guest.data.getUserId()).getAsJsonObject("bindings").get("google").getAsString());
    }

    @Test
    public void cancelledSignInsAreToastedAndNotDispatched() {
        SdkHost.server();
        // Both provider doubles get null accounts, so each flow ends in a cancel.
        LoginManager.setAccount(null, null, null);
        GoogleSignIn.setAccount(null);
        ExampleGameActivity game = startGame();
        afterTapGuard();
        Outcome<GoatUser> facebook = new Outcome<>();
        GoatSDK.getInstance().signInWithThird(game, "facebook", facebook);
        answer(game, 64206);
        // Idling the main looper lets the toast posted by the result handling appear before its
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        afterTapGuard();
        Outcome<GoatUser> google = new Outcome<>();
        GoatSDK.getInstance().signInWithThird(game, "google", google);
        answer(game, 10012);
        shadowOf(Looper.getMainLooper()).idle();
        // Each provider's cancel gives its own toast text. The Google one is shown with its status
        // code as the SDK formats it.
        assertEquals("12501: Sign in cancelled", ShadowToast.getTextOfLatestToast());
        // Cancels are reported only by toast, so neither callback is ever called.
        assertNull(facebook.said);
        assertNull(google.said);
    }

    @Test
    public void otherSignInAndBindTypesAreRefused() {
        SdkHost.server();
        ExampleGameActivity game = startGame();
        Outcome<GoatUser> outcome = new Outcome<>();
        // Unsupported types are refused at once with a toast, so no waiting is needed before
        // reading it.
        GoatSDK.getInstance().signInWithThird(game, "twitter", outcome);
        assertEquals("twitter Login is not support yet", ShadowToast.getTextOfLatestToast());
        GoatSDK.getInstance().bindWithThird(game, "twitter", outcome);
        assertEquals("twitter Binding is not support yet", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity or calls the callback.
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
        assertNull(outcome.said);
    }

    /** Runs the main looper for a while, for work that must not happen. */
    private static void settle(long millis) {
        // The end time is fixed before waiting. For example, settle(500) returns once the clock is
        // more than 500 ms past the call, with the looper run by SdkHost.await meanwhile.
        long end = System.currentTimeMillis() + millis;
        SdkHost.await(() -> System.currentTimeMillis() > end);
    }

    private static long sentFor(GameServer server, String path, String userId) {
        // Counts the request bodies received on a path whose userId equals the given one.
        return server.getReceived(path).stream().filter(b -> userId.equals(b.get("userId").getAsString())).count();
    }

    @Test
    public void afterLoginPushTokenAndAdjustIdReachTheServerOncePerUser() {
        GameServer server = SdkHost.server();
        LoginManager.setAccount("fb-6004", "Fb Four", "fb6004@example.com");
        ExampleGameActivity game = startGame();
        String userId = signIn(game, "facebook", 64206).getUserId();
        // Both uploads happen asynchronously after login, so the test waits until the server has
        // an Adjust id for the user and a push-token entry for the same user.
        SdkHost.await(() -> server.getAdjustIds().containsKey(userId)
                && server.getPushTokens().stream().anyMatch(p -> userId.equals(p.get("userId").getAsString())));
        assertEquals(Adjust.getAdid(), server.getAdjustIds().get(userId));
        // getResult reads the token the Firebase messaging double has produced. The server must
        // have stored exactly that token.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(server.getPushTokens().stream().anyMatch(p -> token.equals(p.get("token").getAsString())));
        // This pause lets the first login's uploads land before the second login.
        settle(500);
        // A second sign-in with the same Facebook account must return the same user id.
        assertEquals(userId, signIn(game, "facebook", 64206).getUserId());
        // This pause gives any repeated uploads time to arrive. A count of one on each path then
        // shows they go once per user, not once per login.
        settle(1000);
        assertEquals(1, sentFor(server, "/api/v1/adjust/upload", userId));
        assertEquals(1, sentFor(server, "/api/v1/firebase/upload", userId));
    }

    /**
     * Every share here goes to "facebook". The test expects its activity under request code 64207
     * and returns the raw said text so callers can compare it in full.
     */
    private static String share(Activity game, SharePicture picture) {
        afterTapGuard();
        Outcome<None> outcome = new Outcome<>();
        GoatSDK.getInstance().share(game, "facebook", picture, outcome);
        answer(game, 64207);
        SdkHost.await(() -> outcome.said != null);
        return outcome.said;
    }

    @Test
    public void shareLinkLocalPictureAndScreenshotToFacebook() throws Exception {
        SdkHost.server();
        ExampleGameActivity game = startGame();
        ShareLinkPicture link = new ShareLinkPicture();
        link.shareCaption = "Come play";
        link.shareLinkUrl = "https://example.com/game";
        assertEquals("success: success", share(game, link));

        ShareLocalPicture local = new ShareLocalPicture();
        // Writes a real 8x8 PNG into the app's files dir so the local picture path points to a
        // decodable image. The stream is closed before the share reads the file.
        File file = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        local.sharePicturePath = file.getPath();
        assertEquals("success: success", share(game, local));

        // A screenshot share needs no fields set.
        assertEquals("success: success", share(game, new ShareScreenshotPicture()));
    }

    @Test
    public void shareToAnotherPlatformDoesNothing() {
        SdkHost.server();
        ExampleGameActivity game = startGame();
        afterTapGuard();
        Outcome<None> outcome = new Outcome<>();
        // An unsupported share platform gives no result at all, so the test settles for 300 ms and
        // then checks that nothing was started and the callback stayed silent.
        GoatSDK.getInstance().share(game, "twitter", new ShareScreenshotPicture(), outcome);
        settle(300);
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
        assertNull(outcome.said);
    }
}
