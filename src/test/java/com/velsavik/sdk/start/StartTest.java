/*
 * Starts the example game's activity under Robolectric against the run's GameServer. It checks
 * that the SDK fetches its config from /api/v1/config and stores a customer-service URL built from
 * that server's URL. Each test first calls SdkHost.server(), which also points the app's meta-data
 * at the server, and only then builds the activity.
 */
package com.velsavik.sdk.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velsavik.example.ExampleGameActivity;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void javaGameInitFetchesConfigFromServer() {
        GameServer server = SdkHost.server();
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        assertNotNull(AuthManager.getLoginSuccessDispatcher()); // initSDK's last step
        SdkHost.await(() -> server.getRequests().stream().anyMatch(r -> r.endsWith("/api/v1/config")));
        // The stored URL must be the server's URL plus /web/cs, which shows the stored config came
        // from this server's reply.
        SdkHost.await(() -> (server.url() + "/web/cs").equals(ConfigStorage.getCfg().getCsUrl()));
        assertTrue(server.getReceived("/api/v1/config").get(0).get("gameKey").getAsString().equals("example-game-key"));
    }

    @Test
    public void eachInitFetchesTheConfigAgainAndKeepsIt() {
        GameServer server = SdkHost.server();
        // Counts config requests already made in this run, so the loop's expected totals hold
        // whatever tests ran before.
        int before = server.getReceived("/api/v1/config").size();
        for (int i = 1; i <= 4; i++) { // the game's activity created again, as on a rotation
            Robolectric.buildActivity(ExampleGameActivity.class).setup();
            // Each new activity must add exactly one request: with 2 before, the third pass waits
            // for a total of 5.
            int sent = before + i;
            SdkHost.await(() -> server.getReceived("/api/v1/config").size() == sent);
        }
        SdkHost.await(() -> (server.url() + "/web/cs").equals(ConfigStorage.getCfg().getCsUrl()));
    }
}
