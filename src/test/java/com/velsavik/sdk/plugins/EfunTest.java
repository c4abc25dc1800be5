/*
 * Tests GoatSDK in the game that MetaData.isWamGb accepts. It checks that, once the server's
 * switch says "efun", sign-in, payment, events, roles, language, the FAQ and the device id reach
 * EfunSDK. setUp installs a package com.stgl.global that carries the app's meta-data with
 * GOAT_GAME_ID 10002. It primes MetaData with a context that reports that package before building
 * the example game. EfunSDK's account and paid flag are static, so each test sets the account it
 * needs, and the paid flag is cleared after every test.
 */
package com.velsavik.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.efun.core.tools.EfunLocalUtil;
import com.facebook.login.LoginManager;
import com.efun.interfaces.feature.push.EfunPush;
import com.efun.platform.login.comm.bean.LoginParameters;
import com.efun.sdk.entrance.EfunSDK;
import com.efun.sdk.entrance.constant.EfunLanguageEnum;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavik.example.ExampleGameActivity;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.bean.GoatEventWithPriceParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.testing.Outcome;
import com.velsavik.sdk.testing.SdkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import gameserver.GameServer;

/** The Efun branch of GoatSDK, in the game MetaData.isWamGb names: game 10002, package com.stgl.global, GooglePlay. */
@RunWith(RobolectricTestRunner.class)
public class EfunTest {

    /**
     * The package whose meta-data MetaData reads; the isWamGb assertion at the end of setUp checks
     * that it is accepted.
     */
    private static final String WAM_PACKAGE = "com.stgl.global";

    private GameServer server;
    private ExampleGameActivity game;

    /**
     * The host is the game isWamGb names: its package is com.stgl.global and its meta-data (the
     * example's, with game id 10002) is read from that package.
     */
    @Before
    public void startWamGbGame() {
        server = SdkHost.server();
        Application app = RuntimeEnvironment.getApplication();
        // Copies the app's meta-data bundle, so adding GOAT_GAME_ID does not alter the app's own
        // package info.
        Bundle metaData = new Bundle(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData);
        metaData.putString("GOAT_GAME_ID", "10002");
        PackageInfo wam = new PackageInfo();
        wam.packageName = WAM_PACKAGE;
        wam.applicationInfo = new ApplicationInfo();
        wam.applicationInfo.packageName = WAM_PACKAGE;
        wam.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(wam);
        // MetaData is first obtained with a context that reports the WAM package; the check below,
        // made with the game, shows that isWamGb holds afterwards.
        MetaData.getInstance(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WAM_PACKAGE;
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        assertTrue(MetaData.getInstance(game).isWamGb());
    }

    @After
    public void unpay() {
        // Clears the static paid flag so that a paid test cannot make the next test's purchase
        // succeed.
        EfunSDK.setPaid(false);
    }

    private static void afterTapGuard() {
        try {
            // Blocks the test thread for 850 ms of wall time before the next SDK call; an
            // interrupt is rethrown unchecked.
            Thread.sleep(850);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while, for work that must not happen. */
    private static void settle(long millis) {
        // The wait runs on wall time while the main looper keeps working, so any late, unwanted
        // server log has time to appear.
        long end = System.currentTimeMillis() + millis;
        SdkHost.await(() -> System.currentTimeMillis() > end);
    }

    /** signIn with the server's switch for game 10002 set to the type. */
    private Outcome<GoatUser> signIn(String type) {
        // The switch is set on the server before signIn; the tests then find the chosen value in
        // the file cache under SWITCH_SDK.
        server.setSdkSwitch("10002", type);
        afterTapGuard();
        Outcome<GoatUser> outcome = new Outcome<>();
        GoatSDK.getInstance().signIn(game, outcome);
        // Returns on any result, success or failure; callers read said to tell which.
        SdkHost.await(() -> outcome.said != null);
        return outcome;
    }

    private GoatUser signInOnEfun(long efunUserId) {
        LoginParameters account = new LoginParameters();
        // EfunSDK returns this account at sign-in; its sign follows the id, so 880001 gives
        // sign-880001, which tests compare on the GoatUser.
        account.setUserId(efunUserId);
        account.setSign("sign-" + efunUserId);
        account.setLoginType("efun");
        EfunSDK.setAccount(account);
        Outcome<GoatUser> outcome = signIn("efun");
        assertEquals("success: Login successful", outcome.said);
        return outcome.data;
    }

    @Test
    public void switchEfunSignsInTheEfunAccount() {
        GoatUser user = signInOnEfun(880001);
        assertEquals("efun", Cache.getInstance().getFileCache(game).readString("SWITCH_SDK"));
        assertTrue(GoatSDK.getInstance().isUseEfunSDK(game));
        assertEquals("880001", user.getUserId());
        assertEquals("sign-880001", user.getEfunUser().sign);
        assertEquals("880001", EfunPush.getRegisteredUserId());
    }

    @Test
    public void cancelledEfunSignInFailsWithItsCode() {
        // A null account makes the Efun login a cancel, reported as code 1001.
        EfunSDK.setAccount(null);
        assertEquals("failure: 1001 Login cancelled", signIn("efun").said);
    }

    @Test
    public void switchGoatKeepsTheGoatPath() {
        EfunSDK.setAccount(null);
        Outcome<GoatUser> outcome = signIn("goat");
        assertEquals("goat", Cache.getInstance().getFileCache(game).readString("SWITCH_SDK"));
        assertFalse(GoatSDK.getInstance().isUseEfunSDK(game));
        // Only the "success: " prefix is compared; the rest of the message is not checked.
        assertEquals("success: ", outcome.said.substring(0, 9));
        // The server resolves the returned token to the same user id, so a Goat account was signed
        // in.
        assertEquals(outcome.data.getUserId(), server.getTokenUser(outcome.data.getToken()));
        GoatSDK.getInstance().logEvent(game, "level_up");
        // On the Goat path the event must not reach EfunSDK.
        assertFalse(EfunSDK.getInstance().getTrackedEvents().contains("level_up"));
    }

    @Test
    public void efunLogout() {
        signInOnEfun(880002);
        Outcome<None> outcome = new Outcome<>();
        GoatSDK.getInstance().logout(game, outcome);
        assertEquals("success: Logout successfully", outcome.said);
    }

    @Test
    public void efunMembershipManagerSignsInTheMemberCenterAccount() {
        signInOnEfun(880003);
        LoginParameters other = new LoginParameters();
        other.setUserId(880013);
        other.setSign("sign-880013");
        // Swapping the account before membershipManager makes the member center return 880013,
        // which must come back as the signed-in user.
        EfunSDK.setAccount(other);
        Outcome<GoatUser> user = new Outcome<>();
        GoatSDK.getInstance().membershipManager(game, new GoatRole(), user, new Outcome<>(), new Outcome<>());
        assertEquals("success: success", user.said);
        assertEquals("880013", user.data.getUserId());
        assertEquals("sign-880013", user.data.getEfunUser().sign);
    }

    private static GoatPay pay() {
        GoatPay pay = new GoatPay();
        pay.setSkuId("gem.60");
        pay.setAmount(0.99);
        pay.setCurrency("USD");
        pay.setServerId("s1");
        pay.setRoleId("r1");
        return pay;
    }

    @Test
    public void efunPurchaseFailsUnpaidAndTracksRevenueWhenPaid() {
        signInOnEfun(880004);
        afterTapGuard();
        Outcome<JsonObject> unpaid = new Outcome<>();
        GoatSDK.getInstance().purchase(game, pay(), unpaid);
        // Without setPaid(true), EfunSDK fails the purchase with code -1.
        assertEquals("failure: -1 Failure", unpaid.said);
        EfunSDK.setPaid(true);
        afterTapGuard();
        Outcome<JsonObject> paid = new Outcome<>();
        GoatSDK.getInstance().purchase(game, pay(), paid);
        assertEquals("success: Successfully", paid.said);
        assertEquals("0.99", paid.data.get("PayMoney").getAsString());
        // The paid purchase tracks an Adjust event under token abc002 whose revenue is the pay
        // amount, 0.99.
        assertEquals(0.99, adjustEvent("abc002").revenue, 0);
        // The revenue and first_purchase logs reach the server asynchronously, and first_purchase
        // must appear exactly once.
        SdkHost.await(() -> logCount("revenue") >= 1 && logCount("first_purchase") == 1);
    }

    @Test
    public void efunPurchaseNeedsAnEfunSignIn() {
        // Goat sign-in succeeds, then the efun sign-in with a null account is cancelled, so no
        // Efun user is signed in when purchase runs.
        signIn("goat");
        EfunSDK.setAccount(null);
        signIn("efun");
        EfunSDK.setPaid(true);
        afterTapGuard();
        Outcome<JsonObject> outcome = new Outcome<>();
        GoatSDK.getInstance().purchase(game, pay(), outcome);
        // The toast is posted through the main looper, so it is idled first; the outcome must
        // receive nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please login first", ShadowToast.getTextOfLatestToast());
        assertNull(outcome.said);
    }

    private long logCount(String key) {
        // Every server log entry is expected to carry a key; a missing one makes get return null
        // and the stream throw.
        return server.getLogs().stream().filter(l -> key.equals(l.get("key").getAsString())).count();
    }

    @Test
    public void onlyTheFirstPaidPurchaseIsAFirstPurchase() {
        signInOnEfun(880010);
        EfunSDK.setPaid(true);
        // Counts from the revenue logs already on the server, so older entries cannot satisfy the
        // wait.
        long revenues = logCount("revenue");
        for (int i = 0; i < 2; i++) {
            afterTapGuard();
            GoatSDK.getInstance().purchase(game, pay(), new Outcome<>());
        }
        // After both new revenue logs arrive, settle keeps the looper running another 500 ms, so a
        // late second first_purchase log would be counted.
        SdkHost.await(() -> logCount("revenue") == revenues + 2 && logCount("first_purchase") >= 1);
        settle(500);
        assertEquals(1, logCount("first_purchase"));
    }

    @Test
    public void facebookSignInOfTheWamGameSendsTheBusinessIds() {
        signIn("goat");
        // Sets the account LoginManager returns for the Facebook sign-in.
        LoginManager.setAccount("fb-8801", "Wam Player", "wam@example.com");
        afterTapGuard();
        Outcome<GoatUser> outcome = new Outcome<>();
        GoatSDK.getInstance().signInWithThird(game, "facebook", outcome);
        // Waits for the activity started for result with code 64206, then returns RESULT_OK so the
        // Facebook login completes.
        SdkHost.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(game).peekNextStartedActivityForResult();
            return next != null && next.requestCode == 64206;
        });
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        SdkHost.await(() -> outcome.said != null);
        assertEquals("success: ", outcome.said.substring(0, 9));
        List<JsonObject> sent = server.getReceived("/api/v1/socialiteLogin");
        // The last socialiteLogin request's payload field is a JSON string, parsed here.
        JsonObject payload = JsonParser.parseString(sent.get(sent.size() - 1).get("payload").getAsString()).getAsJsonObject();
        assertEquals("fb", payload.get("thirdPlate").getAsString());
        // apps joins the Facebook user id and the meta-data's Facebook application id with an
        // underscore: fb-8801_ followed by that id.
        assertEquals("fb-8801_" + MetaData.getInstance(game).getValue("com.facebook.sdk.ApplicationId"), payload.get("apps").getAsString());
        assertFalse(payload.get("unionId").getAsString().isEmpty());
    }

    private static AdjustEvent adjustEvent(String token) {
        // Walks a copy of Adjust's tracked events rather than the live list; returns null if no
        // event has the token.
        for (AdjustEvent e : new ArrayList<>(Adjust.getTrackedEvents())) {
            if (token.equals(e.eventToken)) return e;
        }
        return null;
    }

    @Test
    public void efunLogEventBothForms() {
        signInOnEfun(880005);
        GoatSDK.getInstance().logEvent(game, "enter_dungeon");
        // The plain event goes to EfunSDK; the priced one below is tracked by Adjust under its
        // event name with the amount as revenue.
        assertTrue(EfunSDK.getInstance().getTrackedEvents().contains("enter_dungeon"));
        GoatEventWithPriceParams price = new GoatEventWithPriceParams();
        price.amount = 4.99;
        price.currency = "USD";
        GoatSDK.getInstance().logEvent(game, "buy_pack", price);
        assertEquals(4.99, adjustEvent("buy_pack").revenue, 0);
        // Both events are also logged to the server asynchronously, hence the wait.
        SdkHost.await(() -> server.getLogs().stream().anyMatch(l -> "enter_dungeon".equals(l.get("key").getAsString()))
                && server.getLogs().stream().anyMatch(l -> "buy_pack".equals(l.get("key").getAsString())));
    }

    @Test
    public void efunTrackRole() {
        signInOnEfun(880006);
        GoatRole role = new GoatRole();
        role.setGoatRoleId("role-7");
        GoatSDK.getInstance().trackRole(game, role, new HashMap<>());
        assertEquals("role-7", EfunSDK.getInstance().getRole().getRoleId());
    }

    @Test
    public void efunSetLanguage() {
        signInOnEfun(880007);
        GoatSDK.getInstance().setLanguage(game, "zh_TW");
        // zh_TW is set on EfunSDK as zh_HK.
        assertEquals(EfunLanguageEnum.zh_HK, EfunSDK.getInstance().getLanguage());
    }

    @Test
    public void efunCustomServiceOpensTheFaq() {
        signInOnEfun(880008);
        // The FAQ counter is static, so the test compares it with its value before the call.
        int opened = EfunSDK.getInstance().getFaqOpened();
        GoatSDK.getInstance().startCustomService(game, new GoatRole());
        assertEquals(opened + 1, EfunSDK.getInstance().getFaqOpened());
    }

    @Test
    public void efunDeviceId() {
        signInOnEfun(880009);
        // The device id equals Efun's UUID whether it is asked for with the activity or with the
        // application context.
        assertEquals(EfunLocalUtil.getEfunUUid(game), GoatSDK.getInstance().getDeviceId(game));
        assertEquals(EfunLocalUtil.getEfunUUid(game), GoatSDK.getInstance().getDeviceId(game.getApplicationContext()));
    }
}
