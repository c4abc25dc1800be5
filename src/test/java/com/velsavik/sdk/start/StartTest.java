package com.velsavik.sdk.start;

import static org.junit.Assert.assertTrue;

import com.velsavik.example.ExampleGameActivity;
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
        SdkHost.await(() -> server.getRequests().stream().anyMatch(r -> r.endsWith("/api/v1/config")));
    }
}
