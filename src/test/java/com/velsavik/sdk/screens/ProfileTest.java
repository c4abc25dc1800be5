/*
 * Tests the user-centre profile screen that startProfile opens, against the test game server. The
 * first test checks that the account fields match the server's record, opens the games tab,
 * changes nickname and avatar, then logs out through a confirmation dialog. The second runs with
 * landscape resources, where the profile has tabs, and checks their selection and the pager
 * position. The third signs a guest into an account that already owns the entered email and checks
 * the guest's record keeps no email. Each test starts the game, signs in, then waits on
 * Screens.page for the fragment it expects before reading or tapping its views.
 */
package com.velsavik.sdk.screens;

import static com.velsavik.sdk.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.LoadBindFgt;
import com.velsavik.sdk.ucenter.ui.fgts.LoginFgt;
import com.velsavik.sdk.ucenter.ui.fgts.VisitorFgt;
import com.velsavik.sdk.ucenter.ui.fgts.profile.ChangeInfoFgt;
import com.velsavik.sdk.ucenter.ui.fgts.profile.ProfileFgt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reads a view's text by id inside a page; the id must name a TextView.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAccountAndGamesChangesNameAndLogsOut() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        GoatUser pat = signInWithGoatId(game, server, "pat@example.com", false);
        boolean[] loggedOut = new boolean[1];
        // Only the fifth callback is set here, and it is expected to fire on logout; the other
        // tests in this file and in the register test use the third and fourth.
        GoatSDK.getInstance().startProfile(game, new GoatRole(), null, null, (GoatIDispatcherSuccess<None>) (msg, n) -> loggedOut[0] = true);
        GoatUserCenterActivity center = opened(game, GoatUserCenterActivity.class);

        View profile = page(center, ProfileFgt.class);
        // Read from the server so the test holds whatever nickname the server assigned at sign-up.
        String nick = server.getUser(pat.getUserId()).get("nick").getAsString();
        // The account fields may not exist until the page has been laid out, so wait for them
        // before reading text.
        await(() -> profile.findViewById(R.id.tv_user_center_account_name) != null);
        assertEquals(nick, text(profile, R.id.tv_user_center_account_nick));
        assertEquals(nick, text(profile, R.id.tv_user_center_account_name));
        assertEquals("pat@example.com", text(profile, R.id.tv_user_center_account_logged_in_with));

        // The games list fills asynchronously; wait for both the view and an adapter count of one.
        tap(profile, R.id.tv_user_center_menu_item_name);
        await(() -> profile.findViewById(R.id.rcv_game_list) != null
                && ((RecyclerView) profile.findViewById(R.id.rcv_game_list)).getAdapter().getItemCount() == 1);
        RecyclerView games = profile.findViewById(R.id.rcv_game_list);
        // The adapter can report one item before the layout manager has placed its row, so wait
        // for the view at position 0 as well.
        await(() -> games.getLayoutManager().findViewByPosition(0) != null);
        assertEquals("Game 10001", text(games.getLayoutManager().findViewByPosition(0), R.id.tv_user_center_account_game_item_name));
        // Back to the account tab, where the change-name button lives.
        tap(profile, R.id.tv_profile_menu_item_name_people);

        tap(profile, R.id.btn_user_center_account_change_name);
        View change = page(center, ChangeInfoFgt.class);
        RecyclerView avatars = change.findViewById(R.id.gv_avatar_choose);
        // Wait for all four avatars before tapping one; tapItem also waits for the row to have a
        // width.
        await(() -> avatars.getAdapter().getItemCount() == 4);
        // Zero-based position 2 is the third avatar, which the server later stores as
        // /avatars/3.png.
        tapItem(avatars, 2);
        type(change, R.id.et_initial_data_nick, "Pat Two");
        tap(change, R.id.btn_confirm_data);
        // Waiting for the profile page again shows that the confirm saved and the change page was
        // left.
        page(center, ProfileFgt.class);
        assertEquals("Pat Two", server.getUser(pat.getUserId()).get("nick").getAsString());
        assertEquals(server.url() + "/avatars/3.png?width=256&height=256", server.getUser(pat.getUserId()).get("avatar").getAsString());
        // The same profile view object is checked, so the page must refresh its fields in place
        // after the change.
        assertEquals("Pat Two", text(profile, R.id.tv_user_center_account_nick));
        assertEquals("Pat Two", text(profile, R.id.tv_user_center_account_name));

        tap(profile, R.id.btn_user_center_account_logout);
        // Logout first asks for confirmation; only confirming it logs out.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_confirm_dialog).performClick();
        // Lets the logout work posted to the main looper run, including the callback and finishing
        // the centre.
        idle();
        assertTrue(loggedOut[0]);
        assertTrue(center.isFinishing());
        // No access token may remain stored for the game after logout.
        assertFalse(AuthManager.accessTokenIsExist(game));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTabsSwitchBetweenAccountAndGames() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        signInWithGoatId(game, server, "lee@example.com", false);
        // All callbacks are null, since only the screen's own state is checked.
        GoatSDK.getInstance().startProfile(game, new GoatRole(), null, null, null);
        GoatUserCenterActivity center = opened(game, GoatUserCenterActivity.class);

        View profile = page(center, ProfileFgt.class);
        await(() -> profile.findViewById(R.id.tv_user_center_account_logged_in_with) != null);
        assertEquals("lee@example.com", text(profile, R.id.tv_user_center_account_logged_in_with));
        tap(profile, R.id.cl_tab_velsavik);
        await(() -> profile.findViewById(R.id.rcv_game_list) != null
                && ((RecyclerView) profile.findViewById(R.id.rcv_game_list)).getAdapter().getItemCount() == 1);
        assertTrue(profile.findViewById(R.id.cl_tab_velsavik).isSelected());
        assertFalse(profile.findViewById(R.id.cl_tab_account).isSelected());
        tap(profile, R.id.cl_tab_account);
        assertTrue(profile.findViewById(R.id.cl_tab_account).isSelected());
        // The account tab is expected to show the pager's first page, index 0.
        assertEquals(0, ((ViewPager2) profile.findViewById(R.id.vp_user_center_main_end)).getCurrentItem());
    }

    @Test
    public void visitorWithAnEmailAlreadyTakenSignsInToThatAccount() {
        GameServer server = SdkHost.server();
        // The email already belongs to another account before the guest signs in.
        String owner = server.addUser("olga@example.com", "pw");
        Activity game = startGame(server);
        GoatUser guest = signInAsGuest(game);
        GoatUser[] signedIn = new GoatUser[1];
        // The third argument receives the user the centre signs in to.
        GoatSDK.getInstance().startProfile(game, new GoatRole(), (GoatIDispatcherSuccess<GoatUser>) (msg, u) -> signedIn[0] = u, null, null);
        GoatUserCenterActivity center = opened(game, GoatUserCenterActivity.class);

        tap(page(center, VisitorFgt.class), R.id.btn_login_choose);
        page(center, LoginFgt.class);
        loginWithCode(center, server, "olga@example.com", false);
        // The positive button on the bind prompt chooses to sign in to the existing account
        // instead of binding the email to the guest.
        tap(page(center, LoadBindFgt.class), R.id.btn_select_positive);

        await(() -> signedIn[0] != null);
        assertEquals(owner, signedIn[0].getUserId());
        // The guest's email is still the empty string, so the address was never bound to the
        // guest.
        assertEquals("", server.getUser(guest.getUserId()).get("email").getAsString());
        assertTrue(center.isFinishing());
    }
}
