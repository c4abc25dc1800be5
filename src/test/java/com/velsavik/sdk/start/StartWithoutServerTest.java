package com.velsavik.sdk.start;

import static org.junit.Assert.assertNull;

import com.velsavik.example.ExampleGameActivity;
import com.velsavik.sdk.bean.GoatCfg;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** J1 with no server: the SDK config request fails, is retried, and the default config is stored. */
@RunWith(RobolectricTestRunner.class)
public class StartWithoutServerTest {

    /** The config ConfigStorage has stored, or null while none is (getCfg would make one up). */
    private static GoatCfg storedCfg() {
        try {
            Field cfg = ConfigStorage.class.getDeclaredField("cfg");
            cfg.setAccessible(true);
            return (GoatCfg) cfg.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void javaGameInitFallsBackToDefaultConfigAfterRetries() {
        SdkHost.pointAt(null);
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        SdkHost.await(() -> storedCfg() != null);
        assertNull(storedCfg().getCsUrl());
    }
}
