/*
 * Each test starts the example game activity, which starts the SDK, with a fixed Android ID. It
 * then drives GoatSDK through call(), which waits until the dispatcher's Outcome records an
 * answer. Results are checked both in the answer text and in what the server recorded: users,
 * codes, tokens, roles and requests. The server comes from SdkHost.server() and may keep data
 * between tests, so emails, titles and server ids come from a shared counter, and request counts
 * are compared as differences. A repeat of the same SDK method goes through again(), which first
 * waits out the click guard.
 */
package com.velsavik.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;
import com.velsavik.example.ExampleGameActivity;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.testing.SdkHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import gameserver.GameServer;

/** The account calls a Java game makes on GoatSDK, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Static, so its numbers keep rising across all tests in the class and no two tests pick the
     * same email, title or server id.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    private GameServer server;
    private Activity game;
    private final GoatSDK sdk = GoatSDK.getInstance();

    /** What a dispatcher was told: "success", "failure CODE message" or "error message". */
    private static class Outcome<T> implements GoatIDispatcherCallback<T> {
        /**
         * Null until any of the three callbacks runs; call() waits on it.
         */
        String said;
        /**
         * Set only by onSuccess; it stays null on failure or error.
         */
        T data;

        @Override
        public void onSuccess(String msg, T result) {
            data = result;
            said = "success";
        }

        @Override
        public void onFailure(int code, String msg) {
            said = "failure " + code + " " + msg;
        }

        @Override
        public void onError(Exception e) {
            said = "error " + e.getMessage();
        }
    }

    @Before
    public void startGame() throws Exception {
        server = SdkHost.server();
        // A fixed Android ID, which idsAndSettings expects getAndroidId to return.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        Thread.sleep(850); // the SDK's click guard refuses a repeated call within 800 ms
    }

    /** Makes one SDK call with a fresh dispatcher and waits for its answer. */
    private <T> Outcome<T> call(Consumer<Outcome<T>> sdkCall) {
        Outcome<T> outcome = new Outcome<>();
        sdkCall.accept(outcome);
        // Any of the three answers ends the wait; callers then assert on said.
        SdkHost.await(() -> outcome.said != null);
        return outcome;
    }

    /** The same call again after the click guard's window. */
    private <T> Outcome<T> again(Consumer<Outcome<T>> sdkCall) throws InterruptedException {
        // In these tests only a repeated method is spaced this way; different methods follow each
        // other at once.
        Thread.sleep(850);
        return call(sdkCall);
    }

    private GoatUser guest() {
        Outcome<GoatUser> login = call(o -> sdk.defaultLogin(game, o));
        assertEquals("success", login.said);
        return login.data;
    }

    private String email() {
        return "player" + ids.incrementAndGet() + "@example.com";
    }

    private GoatUser account(String email, String password) {
        // The user is created on the server directly, so only sign-in is exercised, not
        // registration.
        server.addUser(email, password);
        Outcome<GoatUser> login = call(o -> sdk.signInWithAccount(game, email, password, o));
        assertEquals("success", login.said);
        return login.data;
    }

    @Test
    public void signInWithSavedTokenKeepsTheUser() {
        GoatUser user = account(email(), "secret1");
        // Counted before signIn, since earlier steps may have hit the same endpoint; exactly one
        // refresh must follow.
        int refreshes = server.getReceived("/api/v1/tokenRefresh").size();
        Outcome<GoatUser> signIn = call(o -> sdk.signIn(game, o));
        assertEquals("success", signIn.said);
        assertEquals(user.getUserId(), signIn.data.getUserId());
        assertEquals(refreshes + 1, server.getReceived("/api/v1/tokenRefresh").size());
    }

    @Test
    public void signInWithATokenTheServerRefusesFallsBackToGuest() {
        GoatUser stale = new GoatUser();
        stale.setUserId("424242");
        stale.setToken("no-such-token");
        // Saves a user whose token the server never issued; signIn must then fall back to a new
        // visitor login.
        AuthManager.persistedGoatUser(game, stale);
        int visitors = server.getReceived("/api/v1/visitorLogin").size();
        Outcome<GoatUser> signIn = call(o -> sdk.signIn(game, o));
        assertEquals("success", signIn.said);
        assertEquals("visitor", signIn.data.getUserType());
        assertEquals(visitors + 1, server.getReceived("/api/v1/visitorLogin").size());
        // The token now stored locally must belong to the new visitor.
        assertEquals(signIn.data.getUserId(), server.getTokenUser(AuthManager.currentLoginUser(game).getToken()));
    }

    @Test
    public void defaultLoginSignsInThisDevicesGuest() {
        GoatUser first = guest();
        // getUser is looked up here by user id, and elsewhere by email.
        assertEquals("visitor", server.getUser(first.getUserId()).get("userType").getAsString());
        assertEquals(first.getUserId(), AuthManager.currentLoginUser(game).getUserId());
        // A second default login on the same device must return the same user.
        assertEquals(first.getUserId(), guest().getUserId());
    }

    @Test
    public void signInWithAccountChecksThePassword() throws Exception {
        String email = email();
        GoatUser user = account(email, "secret1");
        assertEquals(email, user.getUsername());
        assertEquals(user.getUserId(), server.getTokenUser(AuthManager.currentLoginUser(game).getToken()));
        // again(), because account() has just called signInWithAccount.
        Outcome<GoatUser> wrong = again(o -> sdk.signInWithAccount(game, email, "secret2", o));
        assertEquals("failure 1004 Wrong password", wrong.said);
    }

    @Test
    public void sendGuardCodeEmailsACode() {
        String email = email();
        Outcome<None> sent = call(o -> sdk.sendGuardCode(game, email, o));
        // Success alone is not enough; the server must also hold a code for this email.
        assertEquals("success", sent.said);
        assertNotNull(server.getCode(email));
    }

    @Test
    public void forgotPasswordSetsTheNewPasswordOnlyWithTheRightCode() throws Exception {
        String email = email();
        server.addUser(email, "old-pass");
        assertEquals("success", call((Outcome<None> o) -> sdk.sendGuardCode(game, email, o)).said);
        String code = server.getCode(email);
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000, else
        // 000000.
        String wrongCode = code.equals("000000") ? "111111" : "000000";
        assertEquals("failure 1006 Wrong verification code", call((Outcome<None> o) -> sdk.forgotPassword(game, email, wrongCode, "new-pass", o)).said);
        // A wrong code leaves the stored password untouched.
        assertEquals("old-pass", server.getUser(email).get("password").getAsString());
        assertEquals("success", again((Outcome<None> o) -> sdk.forgotPassword(game, email, code, "new-pass", o)).said);
        assertEquals("new-pass", server.getUser(email).get("password").getAsString());
    }

    @Test
    public void changePasswordNeedsTheCurrentPassword() throws Exception {
        String email = email();
        account(email, "first-pass");
        // The wrong current password is refused with 1004 before the right one is tried.
        assertEquals("failure 1004 Wrong password", call((Outcome<None> o) -> sdk.changePassword(game, "not-it", "second-pass", o)).said);
        assertEquals("success", again((Outcome<None> o) -> sdk.changePassword(game, "first-pass", "second-pass", o)).said);
        assertEquals("second-pass", server.getUser(email).get("password").getAsString());
    }

    @Test
    public void bindWithAccountGivesTheGuestAnEmailLogin() {
        GoatUser guest = guest();
        String email = email();
        assertEquals("success", call((Outcome<None> o) -> sdk.sendGuardCode(game, email, o)).said);
        // The code is read from the server after sendGuardCode; binding must keep the guest's user
        // id and give it this email and password.
        Outcome<GoatUser> bound = call(o -> sdk.bindWithAccount(game, email, "bound-pass", server.getCode(email), o));
        assertEquals("success", bound.said);
        assertEquals(guest.getUserId(), bound.data.getUserId());
        JsonObject onServer = server.getUser(email);
        assertEquals(guest.getUserId(), onServer.get("userId").getAsString());
        assertEquals("bound-pass", onServer.get("password").getAsString());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // Each call below is refused in the SDK with a toast, so no request is sent and no
        // dispatcher answers. That is why call() is not used: it would wait on said.
        int requests = server.getRequests().size();
        Outcome<GoatUser> user = new Outcome<>();
        Outcome<None> none = new Outcome<>();
        sdk.signInWithAccount(game, "a@example.com", "", user);
        assertEquals("username or password is empty", ShadowToast.getTextOfLatestToast());
        sdk.bindWithAccount(game, "a@example.com", "pass", "", user);
        assertEquals("username or password or captcha is empty", ShadowToast.getTextOfLatestToast());
        sdk.sendGuardCode(game, "", none);
        assertEquals("Email is empty", ShadowToast.getTextOfLatestToast());
        sdk.changePassword(game, "", "new", none);
        assertEquals("password or newPassword is empty", ShadowToast.getTextOfLatestToast());
        // An empty email here gives the same message as an empty captcha in bindWithAccount.
        sdk.forgotPassword(game, "", "123456", "new", none);
        assertEquals("username or password or captcha is empty", ShadowToast.getTextOfLatestToast());
        assertNull(user.said);
        assertNull(none.said);
        assertEquals(requests, server.getRequests().size());
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() {
        GoatUser user = guest();
        String token = AuthManager.currentLoginUser(game).getToken();
        assertEquals(user.getUserId(), server.getTokenUser(token));
        assertEquals("success", call((Outcome<None> o) -> sdk.logout(game, o)).said);
        // Locally the token is gone and the user id is null or empty; the server must also forget
        // the token.
        assertFalse(AuthManager.accessTokenIsExist(game));
        assertTrue(AuthManager.currentLoginUser(game).getUserId() == null || AuthManager.currentLoginUser(game).getUserId().isEmpty());
        assertNull(server.getTokenUser(token));
    }

    @Test
    public void announcementsListAndDetail() throws Exception {
        String title = "Event " + ids.incrementAndGet();
        server.addAnnouncement("Welcome", "Welcome to the game.");
        server.addAnnouncement(title, "Double gold this week.");
        Outcome<JsonObject> latest = call(o -> sdk.getAnnouncement(game, o));
        assertEquals("success", latest.said);
        assertTrue(latest.data.toString(), latest.data.toString().contains(title));
        Outcome<JsonObject> page2 = call(o -> sdk.getAnnouncementList(game, "s1", 2, 1, o)); // page 2, one a page
        assertEquals("success", page2.said);
        assertEquals(1, page2.data.getAsJsonArray("list").size());
        // Expects the announcement added second to be alone on page 2.
        assertEquals(title, page2.data.getAsJsonArray("list").get(0).getAsJsonObject().get("title").getAsString());
        // Id 2 is expected to be the second announcement, whose content is checked below; id 99
        // must not exist.
        Outcome<JsonObject> detail = call(o -> sdk.getAnnouncementDetail(game, "s1", 2, o));
        assertEquals("success", detail.said);
        assertEquals("Double gold this week.", detail.data.get("content").getAsString());
        assertEquals("failure 1020 Announcement does not exist", again((Outcome<JsonObject> o) -> sdk.getAnnouncementDetail(game, "s1", 99, o)).said);
    }

    @Test
    public void csUnreadStatusAndCloudDataAreTheSignedInUsers() throws Exception {
        GoatUser user = guest();
        // The server is set to report three unread messages for this check.
        server.setUnread(3);
        Outcome<JsonObject> unread = call(o -> sdk.getCsUnReadStatus(game, o));
        assertEquals("success", unread.said);
        assertEquals(3, unread.data.get("unread").getAsInt());
        assertEquals("success", call((Outcome<None> o) -> sdk.setCloudCustomData(game, "{\"level\":5}", o)).said);
        // Cloud data is stored on the server under the signed-in user's id.
        assertEquals("{\"level\":5}", server.getCloudData(user.getUserId()));
        assertEquals("success", call((Outcome<None> o) -> sdk.logout(game, o)).said);
        // again(), since getCsUnReadStatus ran above; after logout the call fails with code 101.
        assertEquals("failure 101 Invalid token, please login again", again((Outcome<JsonObject> o) -> sdk.getCsUnReadStatus(game, o)).said);
    }

    @Test
    public void trackRoleReportsTheRole() {
        GoatUser user = guest();
        GoatRole role = new GoatRole();
        // A fresh server id lets the wait below find this test's role among any others.
        role.setGoatServerId("s" + ids.incrementAndGet());
        role.setGoatServerName("Server One");
        role.setGoatRoleId("r-77");
        role.setGoatRoleName("Hero");
        // trackRole takes no dispatcher, so the test waits on the server's recorded roles instead
        // of using call().
        sdk.trackRole(game, role, new HashMap<>());
        SdkHost.await(() -> server.getRoles().stream().anyMatch(r -> r.get("serverId").getAsString().equals(role.getGoatServerId())));
        JsonObject sent = server.getRoles().stream().filter(r -> r.get("serverId").getAsString().equals(role.getGoatServerId())).findFirst().get();
        assertEquals(user.getUserId(), sent.get("userId").getAsString());
        assertEquals("r-77", sent.get("roleId").getAsString());
        assertEquals("Hero", sent.get("roleName").getAsString());
        // The SDK also keeps the tracked role as the current login role.
        assertEquals(role, AuthManager.currentLoginRole());
    }

    @Test
    public void idsAndSettings() throws Exception {
        GoatUser user = guest();
        // The device id the SDK reports must equal the deviceKey the server stored at guest login.
        assertEquals(server.getUser(user.getUserId()).get("deviceKey").getAsString(), sdk.getDeviceId(game));
        assertEquals("a1b2c3d4e5f60718", sdk.getAndroidId(game));
        String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(game).getId();
        // Polled, not asserted at once, until the SDK returns the id the advertising client gives.
        SdkHost.await(() -> advertisingId.equals(sdk.getAdvertisingId(game)));
        assertEquals("GooglePlay", sdk.getPlatform(game));
        assertEquals("3.0.12", sdk.getSdkVersion());
        // The underscore form is accepted; the hyphen form below is refused with a toast and
        // leaves fr_FR set.
        sdk.setLanguage(game, "fr_FR");
        assertEquals("fr_FR", sdk.getLanguage(game));
        sdk.setLanguage(game, "de-DE");
        assertEquals("Language format is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals("fr_FR", sdk.getLanguage(game));
    }
}
