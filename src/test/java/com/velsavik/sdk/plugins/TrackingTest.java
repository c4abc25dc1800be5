/*
 * Checks where GoatSDK.logEvent sends an event: to the Adjust, Firebase and Facebook doubles,
 * whose recorded-event lists the helpers scan, and to the game server's log. Each server log entry
 * records which plugins got the event as "1" or "0" flags. Plugin checks run straight after
 * logEvent with no waiting, while server log entries are awaited because they arrive later. A last
 * test covers the install log, which a file-cache flag keeps from being sent again when the game
 * starts a second time.
 */
package com.velsavik.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.velsavik.example.ExampleGameActivity;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatEventWithPriceParams;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.event.LogManager;
import com.velsavik.sdk.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import gameserver.GameServer;

/** V3 event tracking from GoatSDK: the plugins whose event map names an event, the server's SDK log, the install log. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * setup() takes the activity through create, start and resume, which brings the SDK up before
     * events are logged.
     */
    private static ExampleGameActivity startGame() {
        return Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    /** The SDK log entries (value objects) the server received under this key. */
    private static List<JsonObject> logs(GameServer server, String key) {
        // Keeps the entries whose "key" matches and unwraps their "value". For example,
        // {key:"level_up", value:{roleId:"r9"}} yields {roleId:"r9"}.
        return server.getLogs().stream().filter(l -> key.equals(l.get("key").getAsString()))
                .map(l -> l.getAsJsonObject("value")).collect(Collectors.toList());
    }

    private static AdjustEvent adjustEvent(String token) {
        // Scans a copy, so events recorded during the scan do not disturb the loop. Returns the
        // first event with the token, or null.
        for (AdjustEvent e : new ArrayList<>(Adjust.getTrackedEvents())) {
            if (token.equals(e.eventToken)) return e;
        }
        return null;
    }

    private static Bundle firebaseEvent(String name) {
        // Firebase's log pairs each event name with its parameter bundle. The first bundle under
        // the name is returned, or null when none exists.
        for (Pair<String, Bundle> p : new ArrayList<>(FirebaseAnalytics.getLoggedEvents())) {
            if (name.equals(p.first)) return p.second;
        }
        return null;
    }

    private static boolean facebookGot(String name) {
        // Only the event name is checked, not its parameters.
        return new ArrayList<>(AppEventsLogger.getLoggedEvents()).stream().anyMatch(p -> name.equals(p.first));
    }

    /** Runs the main looper for a while, for work that must not happen. */
    private static void settle(long millis) {
        // For example, settle(4000) keeps the looper running until more than four seconds of wall
        // time have passed.
        long end = System.currentTimeMillis() + millis;
        SdkHost.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void mappedEventReachesEachPluginAndTheServerLog() {
        GameServer server = SdkHost.server();
        ExampleGameActivity game = startGame();
        // The event is checked under a different name in each plugin: token abc004 for Adjust, its
        // own name for Firebase, and fb_mobile_initiated_checkout for Facebook.
        GoatSDK.getInstance().logEvent(game, "open_pay_interface");
        assertTrue(adjustEvent("abc004") != null);
        assertTrue(firebaseEvent("open_pay_interface") != null);
        assertTrue(facebookGot("fb_mobile_initiated_checkout"));
        // The server log is written asynchronously, unlike the plugin doubles checked above.
        SdkHost.await(() -> !logs(server, "open_pay_interface").isEmpty());
        JsonObject log = logs(server, "open_pay_interface").get(0);
        assertEquals("1", log.get("track_event_adjust").getAsString());
        assertEquals("1", log.get("track_event_firebase").getAsString());
        assertEquals("1", log.get("track_event_facebook").getAsString());
    }

    @Test
    public void unmappedEventWithParamsGoesToTheLogAndNotToAdjustOrFirebase() {
        GameServer server = SdkHost.server();
        ExampleGameActivity game = startGame();
        // The Adjust count is taken before the call, so the check is relative to events already
        // recorded.
        int adjustEvents = Adjust.getTrackedEvents().size();
        GoatEventParams params = new GoatEventParams();
        params.serverId = "s1";
        params.roleId = "r9";
        params.roleLevel = 7;
        // This event reaches neither Adjust nor Firebase, but its parameters still go into the
        // server log.
        GoatSDK.getInstance().logEvent(game, "level_up", params);
        assertEquals(adjustEvents, Adjust.getTrackedEvents().size());
        assertNull(firebaseEvent("level_up"));
        SdkHost.await(() -> !logs(server, "level_up").isEmpty());
        JsonObject log = logs(server, "level_up").get(0);
        assertEquals("r9", log.get("roleId").getAsString());
        // The int level is read back as a string, so 7 becomes "7".
        assertEquals("7", log.get("roleLevel").getAsString());
        // A plugin that did not get the event is flagged "0".
        assertEquals("0", log.get("track_event_adjust").getAsString());
        assertEquals("0", log.get("track_event_firebase").getAsString());
    }

    @Test
    public void pricedEventGoesToAdjustAndFirebaseAsRevenue() {
        SdkHost.server();
        ExampleGameActivity game = startGame();
        GoatEventWithPriceParams price = new GoatEventWithPriceParams();
        price.amount = 4.99;
        price.currency = "USD";
        // A priced event reaches Adjust under token abc002 and Firebase under its own name. Each
        // gets the amount and currency as revenue fields, and the exact comparisons pass because
        // the same double goes through.
        GoatSDK.getInstance().logEvent(game, "revenue", price);
        AdjustEvent adjust = adjustEvent("abc002");
        assertEquals(4.99, adjust.revenue, 0);
        assertEquals("USD", adjust.currency);
        Bundle firebase = firebaseEvent("revenue");
        assertEquals(4.99, firebase.getDouble("value"), 0);
        assertEquals("USD", firebase.getString("currency"));
    }

    @Test
    public void installLogIsSentOnceAndRemembered() {
        GameServer server = SdkHost.server();
        ExampleGameActivity game = startGame();
        // The INSTALL flag in the file cache marks the install log as handled. Waiting for it
        // shows the first start has finished that step.
        SdkHost.await(() -> Cache.getInstance().getFileCache(game).readBoolean(LogManager.EventKey.INSTALL));
        // Gives the install request time to reach the server before it is counted.
        settle(500);
        int sent = logs(server, "goat_install_log").size();
        // A second game start sees the flag. After a 4 s settle the count must be unchanged, so
        // the install log is not sent again.
        startGame();
        settle(4000);
        assertEquals(sent, logs(server, "goat_install_log").size());
        // The install entry reports the Adjust integration as "1".
        assertEquals("1", logs(server, "goat_install_log").get(0).get("integration_adjust").getAsString());
    }
}
