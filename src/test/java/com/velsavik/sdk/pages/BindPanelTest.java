/*
 * Drives the bind panel end to end against the test game server. Each test starts from a signed-in
 * guest whose bind panel is already open on its menu. It then presses and types into views by id
 * name through the shared Pages steps, and checks what the pages show and what the server stored
 * for that guest. Setup signs the guest in, keeps its userId, opens the panel with a callback that
 * records each outcome as a string, and waits for the menu. Teardown clears every page so the next
 * test starts with none shown.
 */
package com.velsavik.sdk.pages;

import static com.velsavik.sdk.pages.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;
import com.velsavik.sdk.view.ViewNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/** V2's bind panel: GoatSdk.openBindPanel -> BindMenuPage -> BindEmailPage -> BindPasswordPage, for a signed-in guest. */
@RunWith(RobolectricTestRunner.class)
public class BindPanelTest {
    /**
     * Test game server from SdkHost; it hands out the emailed verification codes, and its user
     * records are read back to confirm a bind reached it.
     */
    private GameServer server;
    /**
     * Bind callback outcomes in order, "ok" on success and "fail <code> <msg>" on failure, so a
     * whole run is compared as one list string such as "[fail -1 bind cancel]".
     */
    private final List<String> results = new ArrayList<>();
    /**
     * userId of the guest signed in by setup; the server's user record is looked up by it after a
     * bind.
     */
    private String guestId;

    @Before
    public void signInGuest() {
        server = SdkHost.server();
        Robolectric.buildActivity(UnityToAndroidActivity.class).setup();
        // Logging out first makes the login below start without a session left over from an
        // earlier test.
        GoatSdk.getInstance().logout();
        // Receives the user from the asynchronous login callback; the await below polls it.
        List<GoatUserEntity> users = new ArrayList<>();
        GoatSdk.getInstance().login(new GoatLoginCallback() {
            @Override
            public void onSuccess(GoatUserEntity user) {
                users.add(user);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        // Blocks until the login callback has fired, since users.get(0) on the next line would
        // throw on an empty list.
        SdkHost.await(() -> !users.isEmpty());
        guestId = users.get(0).getData().optString("userId");
        GoatSdk.getInstance().openBindPanel(new GoatBindCallback() {
            @Override
            public void onSuccess(GoatUserEntity user) {
                results.add("ok");
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("fail " + code + " " + msg);
            }
        });
        // The email option being shown marks the bind menu as open, and every test clicks it
        // first.
        SdkHost.await(() -> page("goat_bind_email") != null);
    }

    @After
    public void closePages() {
        ViewNavigator.clearPages();
    }

    @Test
    public void bindEmailWithTheEmailedCodeBindsTheGuest() {
        // The agreement box is checked before sending, because the second test shows that send is
        // refused while it is unchecked.
        click("goat_bind_email");
        ((CheckBox) find("goat_agreement_check")).setChecked(true);
        type("goat_bind_email_edt", "t9.bind@example.com");
        click("goat_bind_send_email_ttv");
        // The captcha field appears only once the code request succeeded and the password page
        // opened.
        SdkHost.await(() -> page("goat_bind_captcha_edt") != null);

        // Uses the code the server really issued for this email, so the bind goes through.
        type("goat_bind_captcha_edt", server.getCode("t9.bind@example.com"));
        type("goat_bind_password_edt", "bindpass1");
        type("goat_bind_password_confirm_edt", "bindpass1");
        click("goat_bind_email_confirm");
        // The captcha field disappearing means the page closed after a successful bind, so the
        // server reads after it see the stored values.
        SdkHost.await(() -> page("goat_bind_captcha_edt") == null);
        assertEquals("t9.bind@example.com", server.getUser(guestId).get("email").getAsString());
        assertEquals("bindpass1", server.getUser(guestId).get("password").getAsString());
    }

    @Test
    public void bindEmailPagesCheckAgreementEmailAndPasswords() {
        click("goat_bind_email");
        type("goat_bind_email_edt", "t9.bind@example.com");
        click("goat_bind_send_email_ttv");
        // Input errors are written onto the send button's own text rather than shown elsewhere,
        // and the page stays open.
        assertEquals("agreement check .....", text("goat_bind_send_email_ttv"));
        ((CheckBox) find("goat_agreement_check")).setChecked(true);
        // Without an "@" the format check fails locally before any code request.
        type("goat_bind_email_edt", "t9.bind.example.com");
        click("goat_bind_send_email_ttv");
        assertEquals("Please input the correct email address", text("goat_bind_send_email_ttv"));
        type("goat_bind_email_edt", "t9.bind@example.com");
        click("goat_bind_send_email_ttv");
        SdkHost.await(() -> page("goat_bind_captcha_edt") != null);

        // Five characters, one short of the length the message below names.
        type("goat_bind_password_edt", "short");
        click("goat_bind_email_confirm");
        assertEquals("The password must be greater than 6 bits ", text("goat_bind_email_confirm"));
        type("goat_bind_password_edt", "bindpass1");
        type("goat_bind_password_confirm_edt", "bindpass2");
        click("goat_bind_email_confirm");
        assertEquals("The two password is inconsistent", text("goat_bind_email_confirm"));
        type("goat_bind_password_confirm_edt", "bindpass1");
        // Picks a code that surely differs from the issued one: if the server issued 000000,
        // 111111 is typed instead, otherwise 000000.
        type("goat_bind_captcha_edt", "000000".equals(server.getCode("t9.bind@example.com")) ? "111111" : "000000");
        click("goat_bind_email_confirm");
        // A wrong code is judged by the server, so its message arrives asynchronously and is
        // awaited rather than asserted at once.
        SdkHost.await(() -> "Wrong verification code".equals(text("goat_bind_email_confirm")));
        // After the server refuses the code, the password page stays open for another try.
        assertNotNull(page("goat_bind_email_confirm"));
    }

    @Test
    public void backReturnsToTheMenuAndCloseReportsBindCancel() {
        click("goat_bind_email");
        // Opening the email page replaced the menu, so no shown page holds the menu's email
        // option.
        assertNull(page("goat_bind_email"));
        click("goat_toolbar_back");
        // Back dismisses the email page and shows the menu again.
        assertNotNull(page("goat_bind_email"));
        click("goat_toolbar_close");
        assertNull(page("goat_bind_email"));
        // Closing from the menu reports exactly one failure, code -1 with message "bind cancel".
        assertEquals("[fail -1 bind cancel]", results.toString());
    }

    @Test
    public void facebookBindsTheGuestAndReportsTheBoundUser() {
        // Presets the account the Facebook login yields; its id "t9-fb" is what the server must
        // record under the guest's facebook binding.
        LoginManager.setAccount("t9-fb", "T9 Fb", "t9.fb@example.com");
        click("goat_bind_facebook");
        // the host's part: Facebook's login screen answers, the game activity forwards the result
        Activity game = GoatSdk.getInstance().getCurrentActivity();
        // Stands in for the Facebook screen: takes the intent the SDK started for result on the
        // game activity and feeds RESULT_OK back to it, without which the bind never finishes.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The bind completes asynchronously after the result, so the test waits for the callback.
        SdkHost.await(() -> !results.isEmpty());
        assertEquals("[ok]", results.toString());
        assertEquals("t9-fb", server.getUser(guestId).getAsJsonObject("bindings").get("facebook").getAsString());
        // A successful bind closes the panel.
        assertNull(page("goat_bind_facebook"));
    }
}
