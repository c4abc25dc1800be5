/*
 * Drives the Unity-facing activity through its public calls, then checks what the stub Adjust,
 * Firebase and Facebook loggers recorded and what the stub game server received. Most tests first
 * note the size of the shared recording lists, so only entries added by their own calls are
 * compared. Results are polled with SdkHost.await rather than read at once. startGame gives every
 * test a server handle, an empty Unity message log and a fully set-up activity. The login helper
 * finishes a sign-in by answering the activity the SDK started for a result.
 */
package com.velsavik.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import gameserver.GameServer;

/** The V2 SDK's event channels (Adjust, Firebase, Facebook) and the ids it sends after a login. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Stub game server handle, read for stored Adjust ids and for the request bodies it received.
     */
    private GameServer server;
    private UnityToAndroidActivity game;

    @Before
    public void startGame() {
        server = SdkHost.server();
        // Cleared before the activity is built, so unityGot finds the first message of a name sent
        // since this point and not one left over.
        UnityPlayer.clearSentMessages();
        game = Robolectric.buildActivity(UnityToAndroidActivity.class).setup().get();
    }

    /**
     * Maps tracked Adjust events to their tokens in order, so a subList from a saved size gives
     * only the tokens added since then.
     */
    private static List<String> adjustTokens() {
        // Streams under the list's own monitor, so the copy is made while no other holder of that
        // lock can change the list.
        synchronized (Adjust.getTrackedEvents()) {
            return Adjust.getTrackedEvents().stream().map(e -> e.eventToken).collect(Collectors.toList());
        }
    }

    /**
     * Reduces logged (name, parameters) pairs to their names in order, copying under the list's
     * own lock like adjustTokens.
     */
    private static List<String> names(List<Pair<String, Bundle>> logged) {
        synchronized (logged) {
            return logged.stream().map(p -> p.first).collect(Collectors.toList());
        }
    }

    /**
     * Waits until some message to the given Unity method exists, then returns the payload of the
     * first one; later messages to the same method since the last clear are ignored.
     */
    private static String unityGot(String method) {
        SdkHost.await(() -> UnityPlayer.getSentMessages().stream().anyMatch(m -> m.methodName.equals(method)));
        return UnityPlayer.getSentMessages().stream().filter(m -> m.methodName.equals(method)).findFirst().get().message;
    }

    @Test
    public void remoteConfigWillPayIsLoggedAndTheDynamicLinkReadAtStart() {
        // Published before the second activity is built, so the value is in place when that
        // activity starts; the flag is the string TRUE.
        FirebaseRemoteConfig.setPublishedValues(Map.of("willpay_and", "TRUE"));
        int firebase = FirebaseAnalytics.getLoggedEvents().size();
        Intent opened = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://game.page.link/?link=https%3A%2F%2Fgame.example%2Finvite%3Fcode%3D7"));
        // A second activity is started with this intent; the one from startGame is left as it is.
        Robolectric.buildActivity(UnityToAndroidActivity.class, opened).setup();
        SdkHost.await(() -> names(FirebaseAnalytics.getLoggedEvents()).subList(firebase, FirebaseAnalytics.getLoggedEvents().size())
                .contains("fire_and_willpay"));
        SdkHost.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> "deepLink: https://game.example/invite?code=7".equals(l.msg)));
    }

    @Test
    public void adjustStartsWithTheTokenAndSecretFromResources() {
        // Read from the Adjust stub as it stood after startGame set up the activity; all three
        // fields must match the test resources exactly.
        AdjustConfig config = Adjust.getConfig();
        assertEquals("abcd1234efgh", config.appToken);
        assertEquals("1", config.secretId);
        assertEquals("1234567890123456789012345678901234567890", config.appSecret);
    }

    @Test
    public void eventsGoToTheChannelsNamedUnderTheirConfiguredNames() {
        // Three baselines, one per channel, taken before the two calls below.
        int adjust = Adjust.getTrackedEvents().size();
        int firebase = FirebaseAnalytics.getLoggedEvents().size();
        int facebook = AppEventsLogger.getLoggedEvents().size();

        // Channel ALL: this single event is expected on every channel under a different name each,
        // v2creg on Adjust, complete_registration on Firebase and fb_mobile_complete_registration
        // on Facebook.
        game.trackEvent("Complete_Registration", "ALL", "r1", "Hero", 3, 7, "S7", 0, 0L, "0");
        // Channel FIREBASE: expected only on Firebase, so Adjust and Facebook each gain exactly
        // one entry from the two calls.
        game.trackEvent("open_pay_interface", "FIREBASE", "r1", "Hero", 3, 7, "S7", 0, 0L, "0");
        // Only Firebase is waited for; the Adjust and Facebook lists are then read directly, so
        // their entries must already be recorded by this point.
        SdkHost.await(() -> FirebaseAnalytics.getLoggedEvents().size() >= firebase + 2);

        assertEquals(List.of("v2creg"), adjustTokens().subList(adjust, adjustTokens().size()));
        // The first new Adjust event is the registration; its partner parameters carry the role
        // name passed as the fourth trackEvent argument.
        AdjustEvent sent = Adjust.getTrackedEvents().get(adjust);
        assertEquals("Hero", sent.partnerParameters.get("roleName"));
        assertEquals(List.of("complete_registration", "open_pay_interface"),
                names(FirebaseAnalytics.getLoggedEvents()).subList(firebase, firebase + 2));
        assertEquals(List.of("fb_mobile_complete_registration"),
                names(AppEventsLogger.getLoggedEvents()).subList(facebook, AppEventsLogger.getLoggedEvents().size()));
    }

    @Test
    public void visitorRegistrationIsTrackedOnAdjust() {
        // The Adjust baseline is taken after logout, so only events from defaultLogin onward are
        // searched for v2reg1.
        game.logout();
        int adjust = Adjust.getTrackedEvents().size();
        game.defaultLogin();
        // The Adjust check follows this wait with no further wait of its own.
        unityGot("OnDefaultLoginSuccessCallback");
        assertTrue(adjustTokens().subList(adjust, adjustTokens().size()).contains("v2reg1"));
    }

    @Test
    public void adjustIdAndPushTokenReachTheServerOncePerUser() throws Exception {
        // A random open id makes a user the server has not seen, so that user's upload list starts
        // empty.
        String userA = facebookLogin("fb-" + UUID.randomUUID());
        // Waits until the server stores, for user A, the same Adjust id the local stub reports.
        SdkHost.await(() -> Adjust.getAdid().equals(server.getAdjustIds().get(userA)));
        String pushToken = FirebaseMessaging.getInstance().getToken().getResult();
        // Exactly one push-token upload for user A, carrying the token read just above.
        SdkHost.await(() -> uploads(userA).size() == 1);
        assertEquals(pushToken, uploads(userA).get(0).get("token").getAsString());

        // Signing in as user A again, with the id the Facebook stub holds now, must not add a
        // second upload for A.
        facebookLogin(LoginManager.getAccount().getString("id")); // user A again
        // Waiting for user B's upload also gives any extra upload for A time to arrive before the
        // count of one is checked.
        String userB = facebookLogin("fb-" + UUID.randomUUID());
        SdkHost.await(() -> uploads(userB).size() == 1);
        assertEquals(1, uploads(userA).size());
    }

    /**
     * Bodies posted to the push-token upload path, kept when their userId field matches; a body
     * without userId would throw a NullPointerException here.
     */
    private List<JsonObject> uploads(String userId) {
        return server.getReceived("/api/v1/firebase/upload").stream()
                .filter(b -> userId.equals(b.get("userId").getAsString())).collect(Collectors.toList());
    }

    private String facebookLogin(String openId) throws Exception {
        // Cleared so unityGot returns this login's success callback, not one from an earlier
        // login.
        UnityPlayer.clearSentMessages();
        // The Facebook stub signs in with this account; name and email are built from the open id.
        LoginManager.setAccount(openId, "Fb " + openId, openId + "@example.com");
        game.socialLogin(2);
        // Polls until the next activity started for result has request code 64206; one with
        // another code does not satisfy the wait.
        SdkHost.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(game).peekNextStartedActivityForResult();
            return next != null && next.requestCode == 64206;
        });
        // Takes that activity off the queue and returns RESULT_OK with an empty data intent, as
        // the system does once the user is done.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The userId field of the success callback's JSON payload identifies the signed-in user.
        return new JSONObject(unityGot("OnChangeLoginSuccessCallback")).getString("userId");
    }
}
