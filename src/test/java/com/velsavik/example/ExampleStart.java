package com.velsavik.example;

import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the SDK in its host (README: mvn -B test -Dtest=ExampleStart). The example Java game calls
 * initSDK and signs in; the Unity game's launcher activity starts and Unity asks for the default
 * login. It prints what the SDK reports back. Set -Dexample.server=none to run with no server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void start() {
        if ("none".equals(System.getProperty("example.server"))) {
            SdkHost.pointAt(null);
            System.out.println("[example] no game server: the SDK uses its own hosts, unreachable here");
        } else {
            System.out.println("[example] game server stand-in at " + SdkHost.server().url());
        }
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        final String[] reported = new String[1];
        GoatSDK.getInstance().signIn(game, new GoatIDispatcherCallback<GoatUser>() {
            @Override
            public void onSuccess(String tag, GoatUser user) {
                reported[0] = "signed in: userId=" + user.getUserId() + " username=" + user.getUsername();
            }

            @Override
            public void onFailure(int code, String message) {
                reported[0] = "sign-in failed: " + code + " " + message;
            }

            @Override
            public void onError(Exception e) {
                reported[0] = "sign-in error: " + e;
            }
        });
        SdkHost.await(() -> reported[0] != null);
        System.out.println("[example] Java game: " + reported[0]);

        UnityPlayer.clearSentMessages();
        UnityToAndroidActivity unity = Robolectric.buildActivity(UnityToAndroidActivity.class).setup().get();
        unity.defaultLogin();
        SdkHost.await(() -> !UnityPlayer.getSentMessages().isEmpty());
        for (UnityPlayer.Message message : UnityPlayer.getSentMessages()) {
            System.out.println("[example] Unity game got: " + message);
        }
    }
}
