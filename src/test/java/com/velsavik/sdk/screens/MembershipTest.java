/*
 * Drives GoatMembershipActivity: its account manager page, Facebook binding, switching to an email
 * account, guest login after logout, lifecycle changes and a refused saved token. Most tests set
 * GOAT_GAME_ID in MetaData to 10002 before opening the screens and tap through fragments shown in
 * flt_ui_place_holder, reading the texts back. Callbacks write the changed user into a one-element
 * array that the test awaits. The last test swaps MetaData's context for one with another package
 * name and puts the real context back in finally.
 */
package com.velsavik.sdk.screens;

import static com.velsavik.sdk.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.profile.ProfileFgt;
import com.velsavik.sdk.ui.GoatMembershipActivity;
import com.velsavik.sdk.ui.membership.AccountLoginFgt;
import com.velsavik.sdk.ui.membership.AccountManagerFgt;
import com.velsavik.sdk.ui.membership.BindAccountFgt;
import com.velsavik.sdk.ui.membership.ChangeAccountAfterTokenInvalidFgt;
import com.velsavik.sdk.ui.membership.ChangeAccountFgt;
import com.velsavik.sdk.ui.membership.EmailLoginFgt;
import com.velsavik.sdk.ui.membership.SwitchLoginAfterLogoutFgt;
import com.velsavik.sdk.ui.membership.SwitchLoginAfterTokenInvalidFgt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    /**
     * The membership screens show their fragments in a different container from the user center,
     * so this helper passes flt_ui_place_holder to Screens.page.
     */
    private static View page(GoatMembershipActivity membership, Class<? extends androidx.fragment.app.Fragment> cls) {
        return Screens.page(membership, R.id.flt_ui_place_holder, cls);
    }

    private static String text(View page, int id) {
        // The view must be a TextView; any other view makes the cast throw.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The membership screens open only for the game 10002 (the game's GOAT_GAME_ID). */
    private static GoatMembershipActivity openMembership(Activity game, GoatRole role, GoatUser[] changed) {
        // The id is set before membershipManager is called, because the call itself checks it.
        MetaData.getInstance(game).setValue("GOAT_GAME_ID", "10002");
        GoatSDK.getInstance().membershipManager(game, role, (GoatIDispatcherSuccess<GoatUser>) (msg, u) -> changed[0] = u, null, null);
        return opened(game, GoatMembershipActivity.class);
    }

    @Test
    public void managerShowsRoleAndBindsFacebookOnlyForGame10002() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        GoatUser mia = signInWithGoatId(game, server, "mia@example.com", false);
        GoatRole role = new GoatRole();
        role.setGoatServerName("S1");
        role.setGoatRoleName("Hero");
        role.setGoatRoleLevel(7);

        // With game id 10001 the call starts no activity at all.
        MetaData.getInstance(game).setValue("GOAT_GAME_ID", "10001");
        GoatSDK.getInstance().membershipManager(game, role, null, null, null);
        idle();
        assertNull(shadowOf(game).peekNextStartedActivity());

        GoatMembershipActivity membership = openMembership(game, role, new GoatUser[1]);
        View manager = page(membership, AccountManagerFgt.class);
        // The role-id field shows the signed-in user's id rather than anything set on the
        // GoatRole.
        assertEquals(mia.getUserId(), text(manager, R.id.goat_tv_global_login_mgr_roleid));
        assertEquals("S1", text(manager, R.id.goat_tv_global_login_mgr_server_val));
        assertEquals("Hero", text(manager, R.id.goat_tv_global_login_mgr_nick_val));
        assertEquals("7", text(manager, R.id.goat_tv_global_login_mgr_level_val));
        assertEquals("mia@example.com", text(manager, R.id.goat_tv_global_login_mgr_goatid_val));
        // The state lists the bound accounts in brackets: "[goat]" here, and "[facebook,goat]"
        // after the Facebook bind.
        assertEquals("[goat]", text(manager, R.id.goat_tv_global_login_mgr_state_val));
        // For a bound account the description is invisible; for a guest it is visible.
        assertEquals(View.INVISIBLE, manager.findViewById(R.id.goat_tv_global_login_mgr_des).getVisibility());

        LoginManager.setAccount("fb-mia", "Mia", "mia@fb.example.com");
        tap(manager, R.id.goat_btn_global_login_mgr_bind);
        tap(page(membership, BindAccountFgt.class), R.id.tv_global_login_bind_fb);
        await(() -> shadowOf(membership).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(membership).getNextStartedActivityForResult();
        // The Facebook login activity is answered with RESULT_OK. The account set on LoginManager
        // just above is the one that gets bound.
        shadowOf(membership).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        await(() -> "[facebook,goat]".equals(text(manager, R.id.goat_tv_global_login_mgr_state_val)));
        assertEquals("fb-mia", server.getUser(mia.getUserId()).getAsJsonObject("bindings").get("facebook").getAsString());
        // After the bind, the screen returns to the manager page.
        await(() -> membership.getSupportFragmentManager().findFragmentById(R.id.flt_ui_place_holder) instanceof AccountManagerFgt);
    }

    @Test
    public void switchesToAnEmailAccountAfterRefusingBadInput() {
        GameServer server = SdkHost.server();
        // addUser returns the new user's id, which the switch must end on.
        String eve = server.addUser("eve@example.com", "secret");
        Activity game = startGame(server);
        signInAsGuest(game);
        GoatUser[] changed = new GoatUser[1];
        GoatMembershipActivity membership = openMembership(game, new GoatRole(), changed);

        View manager = page(membership, AccountManagerFgt.class);
        assertEquals(membership.getString(R.string.goat_global_login_notbind_state), text(manager, R.id.goat_tv_global_login_mgr_state_val));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.goat_tv_global_login_mgr_des).getVisibility());
        tap(manager, R.id.goat_btn_global_login_mgr_switch);
        tap(page(membership, ChangeAccountFgt.class), R.id.btn_global_login_switch_account);
        View account = page(membership, AccountLoginFgt.class);
        // A password with no account name is refused with the empty-name toast.
        type(account, R.id.et_global_login_email_login_pwd, "secret");
        tap(account, R.id.btn_global_login_email_login_confirm);
        assertEquals(membership.getString(R.string.goat_global_login_email_toast_empty_name), ShadowToast.getTextOfLatestToast());
        tap(account, R.id.ic_global_login_back);
        tap(page(membership, ChangeAccountFgt.class), R.id.btn_global_login_switch_email);
        View email = page(membership, EmailLoginFgt.class);
        // An address without '@' fails the format check before the password is looked at.
        type(email, R.id.et_global_login_email_login_email, "eve");
        tap(email, R.id.btn_global_login_email_login_confirm);
        assertEquals(membership.getString(R.string.goat_toast_email_format_error), ShadowToast.getTextOfLatestToast());
        type(email, R.id.et_global_login_email_login_email, "eve@example.com");
        tap(email, R.id.btn_global_login_email_login_confirm);
        // A valid address with no password gives the empty-password toast.
        assertEquals(membership.getString(R.string.goat_toast_empty_pwd), ShadowToast.getTextOfLatestToast());
        type(email, R.id.et_global_login_email_login_pwd, "secret");
        tap(email, R.id.btn_global_login_email_login_confirm);

        await(() -> changed[0] != null);
        // The switch reports the existing account, and the screen finishes.
        assertEquals(eve, changed[0].getUserId());
        assertTrue(membership.isFinishing());
    }

    @Test
    public void afterLogoutFromProfileOffersGuestLogin() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        GoatUser nia = signInWithGoatId(game, server, "nia@example.com", false);
        GoatUser[] changed = new GoatUser[1];
        GoatMembershipActivity membership = openMembership(game, new GoatRole(), changed);

        tap(page(membership, AccountManagerFgt.class), R.id.goat_btn_global_login_mgr_ucenter);
        GoatUserCenterActivity center = opened(membership, GoatUserCenterActivity.class);
        // A logout from the profile page closes the user center once its dialog is confirmed.
        tap(Screens.page(center, ProfileFgt.class), R.id.btn_user_center_account_logout);
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.btn_confirm_dialog).performClick();
        assertTrue(center.isFinishing());

        // The membership screen then offers SwitchLoginAfterLogoutFgt, and choosing guest creates
        // a visitor.
        tap(page(membership, SwitchLoginAfterLogoutFgt.class), R.id.goat_btn_global_login_with_guest);
        await(() -> changed[0] != null);
        // The new user is a visitor with an empty email and an id different from the logged-out
        // one.
        assertEquals("visitor", server.getUser(changed[0].getUserId()).get("userType").getAsString());
        assertEquals("", server.getUser(changed[0].getUserId()).get("email").getAsString());
        assertTrue(!nia.getUserId().equals(changed[0].getUserId()));
        assertTrue(membership.isFinishing());
    }

    @Test
    public void screenPassesOtherKeysKeepsOnePageWhenRecreatedAndOutlivesItsLogout() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        signInWithGoatId(game, server, "ola@example.com", false);
        MetaData.getInstance(game).setValue("GOAT_GAME_ID", "10002");
        // The activity is built by hand from the started intent, so the test holds
        // ActivityControllers for recreate and destroy.
        GoatSDK.getInstance().membershipManager(game, new GoatRole(), (GoatIDispatcherSuccess<GoatUser>) (msg, u) -> { }, null, null);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        ActivityController<GoatMembershipActivity> screen =
                Robolectric.buildActivity(GoatMembershipActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // The screen does not consume keys it does not handle, such as volume up, so onKeyDown
        // returns false.
        assertFalse(screen.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        screen.recreate();
        View manager = page(screen.get(), AccountManagerFgt.class);
        // After a recreate there is still just one back-stack entry, so restoring does not push a
        // second manager page.
        assertEquals(1, screen.get().getSupportFragmentManager().getBackStackEntryCount());

        // The system destroys the screen under the user center; a logout there then finds it gone.
        tap(manager, R.id.goat_btn_global_login_mgr_ucenter);
        await(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        ActivityController<GoatUserCenterActivity> centerScreen =
                Robolectric.buildActivity(GoatUserCenterActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
        assertFalse(centerScreen.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        centerScreen.recreate();
        GoatUserCenterActivity center = centerScreen.get();
        Screens.page(center, ProfileFgt.class);
        assertEquals(1, center.getSupportFragmentManager().getBackStackEntryCount());
        // The membership screen is destroyed beneath the user center. The logout after this must
        // still finish the center.
        screen.pause().stop().destroy();
        tap(Screens.page(center, ProfileFgt.class), R.id.btn_user_center_account_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        assertTrue(center.isFinishing());
    }

    @Test
    public void refusedSavedTokenLeadsBackToGuest() throws Exception {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        // The global WAM game: game id 10002 in the package com.stgl.global.
        MetaData metaData = MetaData.getInstance(game);
        // The real context is kept, so the finally block can restore it even when an assertion
        // fails.
        Context context = metaData.context;
        metaData.setValue("GOAT_GAME_ID", "10002");
        metaData.context = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.stgl.global";
            }
        };
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            GoatUser guest = signInAsGuest(game);
            // The token expires on the server (as when the account logs out on another device).
            HttpURLConnection logout = (HttpURLConnection) new URL(server.url() + "/api/v1/logOut").openConnection();
            // A POST to the server's logout with the token in the authorization header ends that
            // token on the server.
            logout.setRequestMethod("POST");
            logout.setRequestProperty("authorization", guest.getToken());
            assertEquals(200, logout.getResponseCode());
            // The server no longer maps the token to any user.
            assertNull(server.getTokenUser(guest.getToken()));

            GoatUser[] signedIn = new GoatUser[1];
            guard("signIn");
            GoatSDK.getInstance().signIn(game, (GoatIDispatcherSuccess<GoatUser>) (msg, u) -> signedIn[0] = u);
            // With a refused saved token, signIn opens the membership screen on the token-invalid
            // page, whose back icon is hidden.
            GoatMembershipActivity membership = opened(game, GoatMembershipActivity.class);
            View invalid = page(membership, SwitchLoginAfterTokenInvalidFgt.class);
            assertEquals(View.INVISIBLE, invalid.findViewById(R.id.ic_global_login_back).getVisibility());
            tap(invalid, R.id.goat_btn_global_login_with_others);
            // The switch to guest is made from the page opened by "login with others".
            tap(page(membership, ChangeAccountAfterTokenInvalidFgt.class), R.id.btn_global_login_switch_guest);

            await(() -> signedIn[0] != null);
            // The guest switch returns the same guest id, and the server maps the returned token
            // to that id.
            assertEquals(guest.getUserId(), signedIn[0].getUserId());
            assertEquals(guest.getUserId(), server.getTokenUser(signedIn[0].getToken()));
            assertTrue(membership.isFinishing());
        } finally {
            // Restoring the context undoes the package-name override for any later use of this
            // MetaData.
            metaData.context = context;
        }
    }
}
