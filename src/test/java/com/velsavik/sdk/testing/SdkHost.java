package com.velsavik.sdk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** The host's side in tests: one stand-in game server for the run, and the setting that points the SDK at it. */
public final class SdkHost {
    private static GameServer server;

    private SdkHost() {
    }

    /** Starts the server once per run and puts its URL in the app's meta-data (GOAT_SERVER_URL). */
    public static synchronized GameServer server() {
        try {
            if (server == null) {
                server = GameServer.start(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        pointAt(server.url());
        return server;
    }

    /** Sets GOAT_SERVER_URL, or removes it with null (the code's own hosts, unreachable here). */
    public static void pointAt(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (url == null) {
            metaData.remove("GOAT_SERVER_URL");
        } else {
            metaData.putString("GOAT_SERVER_URL", url);
        }
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
