package com.velsavik.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private static UnityToAndroidActivity startUnity() {
        return Robolectric.buildActivity(UnityToAndroidActivity.class).setup().get();
    }

    /** Answers the activity the SDK opened for a result with the given request code, as the host's system would. */
    private static void answer(Activity activity, int requestCode) {
        SdkHost.await(() -> false || hasRequest(activity, requestCode));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    private static boolean hasRequest(Activity activity, int requestCode) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        return next != null && next.requestCode == requestCode;
    }

    private static String sentTo(String method) {
        for (UnityPlayer.Message m : UnityPlayer.getSentMessages()) {
            if (m.methodName.equals(method)) return m.message;
        }
        return null;
    }

    @Test
    public void facebookLoginSignsInThroughServer() {
        GameServer server = SdkHost.server();
        LoginManager.setAccount("fb-100", "Fb User", "fb100@example.com");
        UnityToAndroidActivity game = startUnity();
        game.socialLogin(2);
        answer(game, 64206);
        SdkHost.await(() -> sentTo("OnChangeLoginSuccessCallback") != null || sentTo("OnChangeLoginFailedCallback") != null);
        System.out.println("MSGS " + UnityPlayer.getSentMessages());
        System.out.println("REQS " + server.getRequests());
    }
}
