/*
 * Tests the quick-login page, which offers accounts saved in the user centre's local database. The
 * first test saves two accounts by signing in with the remember box checked, deletes the newer one
 * from the account popup and signs in with the remaining one, checking the token the server
 * issued. The second inserts saved entries straight into the database and checks that choosing an
 * entry saved more than a week ago, or one whose token the server refuses, leads to the code-login
 * page with the email filled in. The helpers chain: saved reads the database asynchronously,
 * openLogin calls signInWithGoatID past the SDK's click guard, and chooseSaved combines both.
 */
package com.velsavik.sdk.screens;

import static com.velsavik.sdk.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.LoginFgt;
import com.velsavik.sdk.ucenter.ui.fgts.QuickLoginFgt;
import com.velsavik.sdk.ucenter.widget.AccountChooseWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

    /** The accounts saved in the user centre's database, newest first. */
    private static List<AccountEntity> saved(Activity game) {
        // A list to receive the callback's answer, because the database reports its list through a
        // callback and await polls until it has arrived.
        List<List<AccountEntity>> result = new ArrayList<>();
        UserCenter.getLocalDatabase(game).getList(game, (GoatIDispatcherSuccess<List<AccountEntity>>) (msg, list) -> result.add(list));
        await(() -> !result.isEmpty());
        return result.get(0);
    }

    private static boolean hasSaved(Activity game, String email) {
        // Calling equals on the given email means a saved entry without an email simply doesn't
        // match.
        return saved(game).stream().anyMatch(a -> email.equals(a.email));
    }

    private static GoatUserCenterActivity openLogin(Activity game, GoatUser[] signedIn) {
        // The SDK drops a repeat of the same call within about a second; guard waits out that
        // interval first.
        guard("signInWithGoatID");
        GoatSDK.getInstance().signInWithGoatID(game, (GoatIDispatcherSuccess<GoatUser>) (msg, u) -> signedIn[0] = u);
        return opened(game, GoatUserCenterActivity.class);
    }

    @Test
    public void signsInWithSavedAccountAndRemovesOne() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        GoatUser amy = signInWithGoatId(game, server, "amy.q@example.com", true);
        // Saving the account can lag the sign-in callback, so wait for it before the next sign-in.
        await(() -> hasSaved(game, "amy.q@example.com"));

        GoatUser[] ben = new GoatUser[1];
        GoatUserCenterActivity center = openLogin(game, ben);
        // Leaves the saved-account page for the code login, so a second account can be added.
        tap(page(center, QuickLoginFgt.class), R.id.tv_choose_desc);
        loginWithCode(center, server, "ben.q@example.com", true);
        await(() -> ben[0] != null && hasSaved(game, "ben.q@example.com"));
        // Taken after both sign-ins; the assertions below compare against it, so accounts left by
        // other tests in the run don't matter.
        int count = saved(game).size();

        GoatUser[] chosen = new GoatUser[1];
        center = openLogin(game, chosen);
        View quick = page(center, QuickLoginFgt.class);
        AccountChooseWidget accounts = quick.findViewById(R.id.tv_account_to_login);
        // Ben, saved last, is expected to be the account offered by default.
        await(() -> "ben.q@example.com".equals(accounts.getContent()));
        accounts.performClick();
        // Clicking the chooser opens a popup window, found through the application's shadow as the
        // latest one shown.
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        ListView list = more.getContentView().findViewById(R.id.lv_account_more);
        assertEquals(count, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("ben.q@example.com", ((TextView) first.findViewById(R.id.tv_account_choose_name)).getText().toString());
        // Deleting the row for ben should remove that account and make the widget fall back to
        // amy.
        first.findViewById(R.id.iv_account_choose_delete).performClick();
        idle();
        assertEquals("amy.q@example.com", accounts.getContent());
        // The removal reaches the database asynchronously, so poll until ben is gone.
        await(() -> !hasSaved(game, "ben.q@example.com"));
        assertEquals(count - 1, saved(game).size());

        tap(quick, R.id.btn_account_choose);
        await(() -> chosen[0] != null);
        assertEquals(amy.getUserId(), chosen[0].getUserId());
        // The server maps the signed-in token to amy, so the saved account was really used.
        assertEquals(amy.getUserId(), server.getTokenUser(chosen[0].getToken()));
        assertTrue(center.isFinishing());
    }

    /** Chooses the saved account with this email and token, saved that long ago; returns the page shown after the tap. */
    private static View chooseSaved(GameServer server, Activity game, String email, String token, long age) {
        // Saves an account directly instead of signing in; updatedAt is set back by age
        // milliseconds to control how old the entry looks.
        AccountEntity saved = new AccountEntity();
        saved.userId = server.addUser(email, "pw");
        saved.email = email;
        saved.token = token;
        saved.updatedAt = System.currentTimeMillis() - age;
        UserCenter.getLocalDatabase(game).insertOrUpdate(saved);
        await(() -> hasSaved(game, email));

        GoatUser[] signedIn = new GoatUser[1];
        GoatUserCenterActivity center = openLogin(game, signedIn);
        View quick = page(center, QuickLoginFgt.class);
        AccountChooseWidget accounts = quick.findViewById(R.id.tv_account_to_login);
        await(() -> !accounts.getContent().isEmpty());
        accounts.performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_account_more);
        int position = 0;
        while (!email.equals(list.getAdapter().getItem(position))) position++;
        // Performs the item click on the row built for that position, selecting it in the widget.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        assertEquals(email, accounts.getContent());
        tap(quick, R.id.btn_account_choose);
        // Both cases in the test expect the SDK to fall back to the login page rather than signing
        // in.
        return page(center, LoginFgt.class);
    }

    @Test
    public void accountSavedOverAWeekAgoOrRefusedByTheServerAsksForANewCode() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        // Only refresh requests made after this count are judged.
        int refreshes = server.getReceived("/api/v1/tokenRefresh").size();
        // 8 days is 8 × 24 × 3600 × 1000 = 691,200,000 ms, older than a week; the refresh count
        // staying unchanged shows this entry is turned down without asking the server.
        View login = chooseSaved(server, game, "old.q@example.com", "token-of-long-ago", 8L * 24 * 3600 * 1000);
        assertEquals("old.q@example.com", ((TextView) login.findViewById(R.id.et_email_address)).getText().toString());
        assertEquals(refreshes, server.getReceived("/api/v1/tokenRefresh").size());

        // Waits past the SDK's once-a-second click guard so the second round of taps isn't
        // dropped.
        pause();
        // Age 0 makes the entry fresh, so the SDK asks the server to refresh the token; the server
        // doesn't accept it, and exactly one more refresh request is expected.
        login = chooseSaved(server, game, "gone.q@example.com", "token-the-server-dropped", 0);
        assertEquals("gone.q@example.com", ((TextView) login.findViewById(R.id.et_email_address)).getText().toString());
        assertEquals(refreshes + 1, server.getReceived("/api/v1/tokenRefresh").size());
    }
}
