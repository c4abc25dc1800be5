/*
 * Exercises social sign-in, binding, sharing and inviting through the Unity-facing activity and
 * the SDK singleton, with stubbed Facebook and Google sign-in. Each flow starts an activity for
 * result. The answer helper plays the system's part by waiting for the expected request code and
 * returning a result. The test then reads the Unity callback, a callback list or the stub server's
 * records. startGame gives every test a fresh activity and an empty Unity message log. Server
 * records are matched by a random open id, so bodies from other logins do not interfere.
 */
package com.velsavik.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import gameserver.GameServer;

/** Facebook and Google sign-in, social bind, share and invite of the V2 SDK, from a Unity game. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private GameServer server;
    private UnityToAndroidActivity game;

    @Before
    public void startGame() {
        server = SdkHost.server();
        UnityPlayer.clearSentMessages();
        game = Robolectric.buildActivity(UnityToAndroidActivity.class).setup().get();
    }

    /** Answers the activity the SDK opened for a result, as the system does once the user is done. */
    private void answer(int requestCode, int resultCode) {
        // Waits until the next activity queued for result has this request code; one with a
        // different code at the head of the queue does not satisfy the wait.
        SdkHost.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(game).peekNextStartedActivityForResult();
            return next != null && next.requestCode == requestCode;
        });
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The result goes back with an empty data intent, whatever the result code.
        shadowOf(game).receiveResult(started.intent, resultCode, new Intent());
    }

    /**
     * Payload of the first message to that method since the last clear, after waiting for one to
     * arrive.
     */
    private static String unityGot(String method) {
        SdkHost.await(() -> UnityPlayer.getSentMessages().stream().anyMatch(m -> m.methodName.equals(method)));
        return UnityPlayer.getSentMessages().stream().filter(m -> m.methodName.equals(method))
                .findFirst().get().message;
    }

    /**
     * Unity messages are not cleared first, so this returns the first success callback since
     * startGame; each test calls it at most once.
     */
    private JSONObject facebookLogin(String openId) throws Exception {
        LoginManager.setAccount(openId, "Fb " + openId, openId + "@example.com");
        game.socialLogin(2);
        answer(64206, Activity.RESULT_OK);
        return new JSONObject(unityGot("OnChangeLoginSuccessCallback"));
    }

    @Test
    public void facebookLoginSignsInWithTheServer() throws Exception {
        String openId = "fb-" + UUID.randomUUID();
        JSONObject user = facebookLogin(openId);
        assertEquals("facebook", user.getString("userType"));
        // The server keeps the Facebook open id under bindings.facebook of the user named in the
        // callback.
        assertEquals(openId, server.getUser(user.getString("userId")).getAsJsonObject("bindings").get("facebook").getAsString());
        // The sign-in body is found by open id, since other logins post to the same path;
        // openUserInfo is a JSON string inside it, hence the second parse.
        JsonObject sent = server.getReceived("/api/v1/socialiteLogin").stream()
                .filter(b -> openId.equals(b.get("openId").getAsString())).findFirst().get();
        assertEquals(openId + "@example.com", new JSONObject(sent.get("openUserInfo").getAsString()).getString("email"));
    }

    @Test
    public void googleLoginSignsInWithTheServer() throws Exception {
        String openId = "gp-" + UUID.randomUUID();
        // Stub Google account with id, id token, email, display name and a null last argument.
        GoogleSignIn.setAccount(new GoogleSignInAccount(openId, "id-token-" + openId, openId + "@gmail.example", "Gp User", null));
        game.socialLogin(1);
        // Google sign-in is answered on request code 10012.
        answer(10012, Activity.RESULT_OK);
        JSONObject user = new JSONObject(unityGot("OnChangeLoginSuccessCallback"));
        assertEquals("google", user.getString("userType"));
        JsonObject sent = server.getReceived("/api/v1/socialiteLogin").stream()
                .filter(b -> openId.equals(b.get("openId").getAsString())).findFirst().get();
        // The id token must reach the server unchanged as openUserInfo.token.
        assertEquals("id-token-" + openId, new JSONObject(sent.get("openUserInfo").getAsString()).getString("token"));
    }

    @Test
    public void cancelledSignInsReportFailure() {
        // Null account fields plus RESULT_CANCELED: the Facebook path must report its cancel
        // message.
        LoginManager.setAccount(null, null, null);
        game.socialLogin(2);
        answer(64206, Activity.RESULT_CANCELED);
        assertEquals("facebook login cancel", unityGot("OnChangeLoginFailedCallback"));

        // Cleared so the second lookup finds Google's failure message, not Facebook's.
        UnityPlayer.clearSentMessages();
        GoogleSignIn.setAccount(null);
        game.socialLogin(1);
        answer(10012, Activity.RESULT_CANCELED);
        assertEquals("Google login failed", unityGot("OnChangeLoginFailedCallback"));
    }

    @Test
    public void loginPanelFacebookButtonSignsIn() {
        String openId = "fb-" + UUID.randomUUID();
        LoginManager.setAccount(openId, "Panel User", openId + "@example.com");
        List<GoatUserEntity> signedIn = new ArrayList<>();
        // The panel goes through the SDK singleton instead of the activity; success adds the
        // signed-in entity to the list.
        GoatSdk.getInstance().showLoginPanel(new GoatLoginCallback() {
            @Override
            public void onSuccess(GoatUserEntity entity) {
                signedIn.add(entity);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        // The dialog must be showing and contain the Facebook button, looked up by resource name,
        // before it can be clicked.
        SdkHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId("goat_entry_login_facebook")) != null);
        ShadowDialog.getLatestDialog().findViewById(viewId("goat_entry_login_facebook")).performClick();
        answer(64206, Activity.RESULT_OK);
        SdkHost.await(() -> !signedIn.isEmpty());
        assertEquals("facebook", signedIn.get(0).getData().optString("userType"));
    }

    /**
     * Resolves a view id by name at run time; getIdentifier returns 0 when no such id exists.
     */
    private int viewId(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    @Test
    public void bindSocialBindsGoogleToTheSignedInGuest() throws Exception {
        // Logs out and signs in as a visitor, so the bind below targets that visitor's user id.
        game.logout();
        game.defaultLogin();
        JSONObject user = new JSONObject(unityGot("OnDefaultLoginSuccessCallback"));
        String openId = "gp-" + UUID.randomUUID();
        GoogleSignIn.setAccount(new GoogleSignInAccount(openId, "id-token", openId + "@gmail.example", "Gp User", null));
        // Bind type 1 goes through the Google flow and is answered on request code 10012, like
        // Google sign-in.
        game.bindSocial(1);
        answer(10012, Activity.RESULT_OK);
        unityGot("OnBindSuccessCallBack");
        // The Google open id must be bound to the visitor's existing user id rather than to a new
        // account.
        assertEquals(openId, server.getUser(user.getString("userId")).getAsJsonObject("bindings").get("google").getAsString());
    }

    @Test
    public void shareLinkAndImageReachTheGame() {
        List<String> results = new ArrayList<>();
        // One callback serves both shares; results records the outcomes in order, prefixed ok or
        // fail.
        GoatShareCallback callback = new GoatShareCallback() {
            @Override
            public void onSuccess(String msg) {
                results.add("ok " + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("fail " + msg);
            }
        };
        GoatSdk.getInstance().share(game, "https://game.example/event", callback);
        // The link share is answered on request code 64207 with RESULT_OK.
        answer(64207, Activity.RESULT_OK);
        SdkHost.await(() -> results.size() == 1);
        // The message argument shows the actual result text if the assertion fails.
        assertTrue(results.get(0), results.get(0).startsWith("ok "));

        // A 4x4 bitmap is enough for the image share; RESULT_CANCELED must give onFailure with
        // "share cancel".
        GoatSdk.getInstance().shareImage(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), callback);
        answer(64207, Activity.RESULT_CANCELED);
        SdkHost.await(() -> results.size() == 2);
        assertEquals("fail share cancel", results.get(1));
    }

    @Test
    public void inviteSendsAGameRequest() {
        List<Object> results = new ArrayList<>();
        GoatSdk.getInstance().invite(game, "Join me", new GoatInviteCallback() {
            @Override
            public void onSuccess(List<String> list) {
                results.add(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add(msg);
            }
        });
        // Success passes a List and failure a String, so the type of the first entry shows which
        // callback ran.
        answer(64210, Activity.RESULT_OK);
        SdkHost.await(() -> !results.isEmpty());
        assertTrue(String.valueOf(results.get(0)), results.get(0) instanceof List);
    }
}
