/*
 * Covers Goat ID sign-in by emailed code and binding a guest to a new Goat ID, driven through
 * GoatUserCenterActivity with the Screens helpers. The callbacks store their user in a one-element
 * array, since a lambda may only capture effectively final locals but can still write to an array
 * slot. The server is then read back to confirm each returned token, email and account id.
 */
package com.velsavik.sdk.screens;

import static com.velsavik.sdk.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.BindVisitorFgt;
import com.velsavik.sdk.ucenter.ui.fgts.CaptchaFgt;
import com.velsavik.sdk.ucenter.ui.fgts.LoginFgt;
import com.velsavik.sdk.ucenter.ui.fgts.VisitorFgt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GoatIdTest {

    @Test
    public void signsInWithEmailedCode() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        logOut(game);
        GoatUser[] signedIn = new GoatUser[1];
        guard("signInWithGoatID");
        // The cast picks the success-only dispatcher type, so the two-argument lambda fits the
        // call.
        GoatSDK.getInstance().signInWithGoatID(game, (GoatIDispatcherSuccess<GoatUser>) (msg, user) -> signedIn[0] = user);

        GoatUserCenterActivity center = opened(game, GoatUserCenterActivity.class);
        // Enters the email and the emailed code in the open user center.
        loginWithCode(center, server, "amy@example.com", false);

        SdkHost.await(() -> signedIn[0] != null);
        // The server maps the returned token back to the returned user id, so the token is live
        // for that user.
        assertEquals(signedIn[0].getUserId(), server.getTokenUser(signedIn[0].getToken()));
        assertEquals("amy@example.com", server.getUser(signedIn[0].getUserId()).get("email").getAsString());
        // The user center finishes itself after a successful sign-in.
        assertTrue(center.isFinishing());
    }

    @Test
    public void refusesEmptyEmailAndWrongCode() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        GoatUser[] signedIn = new GoatUser[1];
        guard("signInWithGoatID");
        GoatSDK.getInstance().signInWithGoatID(game, (GoatIDispatcherSuccess<GoatUser>) (msg, user) -> signedIn[0] = user);
        GoatUserCenterActivity center = opened(game, GoatUserCenterActivity.class);

        View login = page(center, LoginFgt.class);
        // The number of emails already sent is kept, so the blank-address check is relative to it.
        int sent = server.getReceived("/api/v1/sendEmail").size();
        // An address of spaces leaves the confirm button disabled, so a tap on it sends nothing
        // and the login page stays in place.
        type(login, R.id.et_email_address, "   ");
        assertFalse(login.findViewById(R.id.btn_login_confirm).isEnabled());
        tap(login, R.id.btn_login_confirm);
        // Pausing and idling give any request the tap might have made time to appear before the
        // count is compared.
        pause();
        idle();
        assertEquals(sent, server.getReceived("/api/v1/sendEmail").size());
        assertTrue(center.getSupportFragmentManager().findFragmentById(R.id.flt_place_holder) instanceof LoginFgt);

        type(login, R.id.et_email_address, "bob@example.com");
        tap(login, R.id.btn_login_confirm);
        String code = awaitCode(server, "bob@example.com");
        // Changes only the first digit, so the wrong code keeps its length: '9' becomes '0', and
        // any other digit goes up by one. For example, "4821" becomes "5821" and "9821" becomes
        // "0821".
        String wrong = code.charAt(0) == '9' ? "0" + code.substring(1) : (char) (code.charAt(0) + 1) + code.substring(1);
        enterCode(center, wrong);
        // A wrong code gives a toast only: no user is returned and the captcha page stays open.
        SdkHost.await(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(signedIn[0]);
        assertFalse(center.isFinishing());
        assertTrue(center.getSupportFragmentManager().findFragmentById(R.id.flt_place_holder) instanceof CaptchaFgt);
    }

    @Test
    public void visitorBindsNewGoatIdFromProfile() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        GoatUser guest = signInAsGuest(game);
        GoatUser[] bound = new GoatUser[1];
        // The third argument receives the user once the bind succeeds.
        GoatSDK.getInstance().startProfile(game, new GoatRole(), null, (GoatIDispatcherSuccess<GoatUser>) (msg, u) -> bound[0] = u, null);

        GoatUserCenterActivity center = opened(game, GoatUserCenterActivity.class);
        tap(page(center, VisitorFgt.class), R.id.btn_login_choose);
        View login = page(center, LoginFgt.class);
        // When a guest reaches the login page from the profile, its register link is visible.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_jump_register).getVisibility());
        loginWithCode(center, server, "cleo@example.com", false);
        // The bind is confirmed on the BindVisitorFgt page.
        tap(page(center, BindVisitorFgt.class), R.id.btn_select_positive);

        SdkHost.await(() -> bound[0] != null);
        // The bound user keeps the guest's id, and the email is stored on that guest account, not
        // on a new one.
        assertEquals(guest.getUserId(), bound[0].getUserId());
        assertEquals("cleo@example.com", server.getUser(guest.getUserId()).get("email").getAsString());
        assertTrue(center.isFinishing());
    }
}
