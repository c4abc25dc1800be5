/*
 * Drives the login panel pages against the test game server: the entry view, account login with
 * its saved history, password reset, registration, the privacy link, Google sign-in and the
 * no-network case. Setup builds the game activity. Each test opens the panel through
 * showLoginPanel or loadUserInfo, presses and types into views by id name via Pages, and checks
 * texts, callback results and the users stored on the server. One shared callback records every
 * outcome into results, and teardown clears all pages.
 */
package com.velsavik.sdk.pages;

import static com.velsavik.sdk.pages.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/** V2's login panel: GoatSdk.showLoginPanel / loadUserInfo -> EntryView -> AccountLoginView, reset password, register. */
@RunWith(RobolectricTestRunner.class)
public class LoginPanelTest {
    /**
     * Test game server; accounts are added to it before a login and stored passwords are read back
     * after a reset or registration.
     */
    private GameServer server;
    /**
     * Login outcomes in order, each as "ok <userType> <username>" or "fail <code> <msg>".
     */
    private final List<String> results = new ArrayList<>();
    private final GoatLoginCallback callback = new GoatLoginCallback() {
        @Override
        public void onSuccess(GoatUserEntity user) {
            // optString yields an empty string for a missing field, which is why visitor and
            // Google results end in a space, as in "ok visitor ".
            results.add("ok " + user.getData().optString("userType") + " " + user.getData().optString("username"));
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add("fail " + code + " " + msg);
        }
    };

    @Before
    public void startSdk() {
        server = SdkHost.server();
        // Builds and sets up the game activity before every test; the sign-in tests later read it
        // back through getCurrentActivity.
        Robolectric.buildActivity(UnityToAndroidActivity.class).setup();
    }

    @After
    public void closePages() {
        ViewNavigator.clearPages();
    }

    @Test
    public void loginPanelHidesVisitorAndBackFromAccountOffersQuickStart() {
        GoatSdk.getInstance().showLoginPanel(callback);
        SdkHost.await(() -> page("goat_entry_login") != null);
        // Opened through showLoginPanel, the entry hides the visitor row.
        assertEquals(View.GONE, find("goat_entry_ll_visitor").getVisibility());

        click("goat_entry_login");
        click("goat_toolbar_back");
        // Returning from account login shows the visitor row, offering quick start.
        assertEquals(View.VISIBLE, find("goat_entry_ll_visitor").getVisibility());
        click("goat_entry_quickstart");
        SdkHost.await(() -> !results.isEmpty());
        // Quick start signs in as userType visitor with an empty username.
        assertEquals("ok visitor ", results.get(0));
        // A successful sign-in closes the panel.
        assertNull(page("goat_entry_quickstart"));
    }

    @Test
    public void googleFromTheEntrySignsIn() {
        // Presets the Google account the sign-in will yield.
        GoogleSignIn.setAccount(new GoogleSignInAccount(
                "t9-google", "id-token", "t9.g@example.com", "T9 G", null));
        GoatSdk.getInstance().showLoginPanel(callback);
        SdkHost.await(() -> page("goat_entry_login_google") != null);
        click("goat_entry_login_google");
        // the host's part: Google's sign-in screen answers, the game activity forwards the result
        Activity game = GoatSdk.getInstance().getCurrentActivity();
        // Stands in for Google's screen by delivering RESULT_OK to the intent the SDK started for
        // result on the game activity.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        SdkHost.await(() -> !results.isEmpty());
        // Signs in as userType google with an empty username.
        assertEquals("ok google ", results.get(0));
        assertNull(page("goat_entry_login_google"));
    }

    @Test
    public void closeReportsCancelOnlyFromTheSignInEntry() {
        GoatSdk.getInstance().showLoginPanel(callback);
        SdkHost.await(() -> page("goat_entry_close") != null);
        click("goat_entry_close");
        assertNull(page("goat_entry_close"));
        // Closing a panel opened by showLoginPanel dismisses it without calling the callback at
        // all.
        assertTrue(results.isEmpty());

        // After logout, loadUserInfo shows the same entry, and closing it there reports code -1
        // with "login cancel".
        GoatSdk.getInstance().logout();
        GoatSdk.getInstance().loadUserInfo(callback);
        SdkHost.await(() -> page("goat_entry_close") != null);
        click("goat_entry_close");
        assertEquals("[fail -1 login cancel]", results.toString());
        assertNull(page("goat_entry_close"));
    }

    @Test
    public void accountLoginSignsInThenFillsFromHistory() {
        // Creates the account on the server so this login can succeed.
        server.addUser("t9.login@example.com", "secret12");
        openAccountLogin();
        type("goat_login_account", "t9.login@example.com");
        type("goat_login_password", "secret12");
        click("goat_login_login");
        SdkHost.await(() -> !results.isEmpty());
        assertEquals("ok email t9.login@example.com", results.get(0));
        assertNull(page("goat_login_login"));
        // Clearing the pages makes the second open start fresh, so the prefilled fields must come
        // from the saved login history.
        ViewNavigator.clearPages();

        openAccountLogin();
        EditText password = find("goat_login_password");
        // The account and password from the last successful login are filled in on open.
        assertEquals("t9.login@example.com", ((EditText) find("goat_login_account")).getText().toString());
        assertEquals("secret12", password.getText().toString());
        // The password starts masked; checking the toggle unmasks it and unchecking masks it
        // again.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) find("goat_view_pwd_toggle")).setChecked(true);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) find("goat_view_pwd_toggle")).setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Both fields are emptied so that only the dropdown choice can refill them.
        type("goat_login_account", "");
        type("goat_login_password", "");
        click("goat_login_dropdown");
        // The dropdown shows the saved accounts in a popup window, taken here as the application's
        // latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // Picking the first saved entry fills both fields and closes the popup.
        shadowOf(list).performItemClick(0);
        assertEquals("t9.login@example.com", ((EditText) find("goat_login_account")).getText().toString());
        assertEquals("secret12", password.getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void accountLoginShowsInputAndServerErrorsOnTheButton() {
        server.addUser("t9.wrong@example.com", "secret12");
        openAccountLogin();
        type("goat_login_account", "");
        type("goat_login_password", "");
        click("goat_login_login");
        // With both fields empty, the first check to fail is the username length.
        assertEquals("The username must be greater than 4 bits", text("goat_login_login"));
        // Checks run in order (username length, email format, password length), and each click
        // stops at the first failure, so the fields are fixed one at a time.
        type("goat_login_account", "t9.wrong.example.com");
        click("goat_login_login");
        assertEquals("Please input the correct email address", text("goat_login_login"));
        type("goat_login_account", "t9.wrong@example.com");
        click("goat_login_login");
        // The password is still empty here, so the password length check is reached.
        assertEquals("The password must be greater than 6 bits", text("goat_login_login"));
        type("goat_login_password", "notsecret");
        click("goat_login_login");
        // A wrong password is judged by the server, so its message is awaited and lands on the
        // login button.
        SdkHost.await(() -> "Wrong password".equals(text("goat_login_login")));
        // A refused login calls no callback and keeps the page open.
        assertTrue(results.isEmpty());
        assertNotNull(page("goat_login_login"));
    }

    @Test
    public void withNoServerTheNetworkErrorIsShownAndThePagesStay() {
        // Points the SDK at no server, so every request fails to connect.
        SdkHost.pointAt(null);
        GoatSdk.getInstance().logout();
        GoatSdk.getInstance().loadUserInfo(callback);
        // loadUserInfo after logout shows the entry with quick start.
        SdkHost.await(() -> page("goat_entry_quickstart") != null);
        click("goat_entry_quickstart");
        // A failed quick start reports the connection error as a toast.
        SdkHost.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No connection could be established.", ShadowToast.getTextOfLatestToast());
        // The loading dialog is hidden again after the failure, and the entry stays open.
        assertFalse(ViewNavigator.loadingDialog.isShowing());
        assertNotNull(page("goat_entry_quickstart"));

        // The account login on the same panel shows the same connection error on its button
        // instead of as a toast.
        click("goat_entry_login");
        type("goat_login_account", "t9.offline@example.com");
        type("goat_login_password", "secret12");
        click("goat_login_login");
        SdkHost.await(() -> "No connection could be established.".equals(text("goat_login_login")));
        assertFalse(ViewNavigator.loadingDialog.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void forgotPasswordChangesItWithTheEmailedCode() {
        server.addUser("t9.reset@example.com", "oldpass1");
        openAccountLogin();
        type("goat_login_account", "t9.reset@example.com");
        // Forgot password carries the typed account over into the reset page's email field.
        click("goat_login_find_pwd");
        assertEquals("t9.reset@example.com", ((EditText) find("goat_reset_password_email_edt")).getText().toString());
        click("goat_reset_send_email_ttv");
        // The captcha field appears once the code has been sent.
        SdkHost.await(() -> page("goat_reset_captcha_edt") != null);

        type("goat_reset_captcha_edt", server.getCode("t9.reset@example.com"));
        type("goat_reset_password_edt", "newpass1");
        type("goat_reset_password_confirm_edt", "newpass2");
        click("goat_reset_password_confirm");
        // A password mismatch is caught before any request, so the message is there at once.
        assertEquals("The two password is inconsistent", text("goat_reset_password_confirm"));
        type("goat_reset_password_confirm_edt", "newpass1");
        click("goat_reset_password_confirm");
        // The captcha field disappearing means the reset succeeded and the page closed.
        SdkHost.await(() -> page("goat_reset_captcha_edt") == null);
        assertEquals("newpass1", server.getUser("t9.reset@example.com").get("password").getAsString());
    }

    @Test
    public void registerNeedsAgreementAndMatchingPasswordsThenSignsIn() {
        openAccountLogin();
        click("goat_login_register");
        type("goat_register_email_edt", "t9.new@example.com");
        type("goat_register_password", "newpass1");
        type("goat_register_password_confirm", "newpass1");
        click("goat_register_confirm");
        // Registering without the agreement checked is refused on the confirm button.
        assertEquals("agreement check .....", text("goat_register_confirm"));
        ((CheckBox) find("goat_agreement_check")).setChecked(true);
        type("goat_register_password_confirm", "newpass2");
        click("goat_register_confirm");
        assertEquals("The two password is inconsistent", text("goat_register_confirm"));
        type("goat_register_password_confirm", "newpass1");
        click("goat_register_confirm");
        // Registration signs the new account in directly, reported as userType email with the
        // address as username.
        SdkHost.await(() -> !results.isEmpty());
        assertEquals("ok email t9.new@example.com", results.get(0));
        // The panel closes, and the server holds the password given at registration.
        assertNull(page("goat_register_confirm"));
        assertEquals("newpass1", server.getUser("t9.new@example.com").get("password").getAsString());
    }

    @Test
    public void agreementLinkShowsThePrivacyPageFromAssets() throws IOException {
        openAccountLogin();
        click("goat_login_register");
        click("goat_agreement_text");
        // Tapping the agreement text opens a dialog holding a WebView.
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web.isShowing());
        WebView webView = findWebView(web.getWindow().getDecorView());
        // The page comes from the app's bundled assets, not from the server.
        assertEquals("file:///android_asset/goat_privacy_policy_en.html", shadowOf(webView).getLastLoadedUrl());
        // AssetManager.open throws IOException when the file is absent, hence the throws clause.
        assertNotNull(web.getContext().getAssets().open("goat_privacy_policy_en.html"));
    }

    // ---- helpers ----

    private void openAccountLogin() {
        // Opens the panel, waits for its account login option and clicks it, leaving the account
        // login page shown for the caller.
        GoatSdk.getInstance().showLoginPanel(callback);
        SdkHost.await(() -> page("goat_entry_login") != null);
        click("goat_entry_login");
    }
}
