/*
 * Drives the SDK's privacy-policy dialog from the example game and checks both ways out of it. The
 * accept test opens the dialog through startPrivacyPolicy, taps the two links in its text and
 * checks that each loads the server's terms or privacy page in the newest dialog's web view, then
 * confirms and reads the string the success callback received. The decline test swaps in a
 * SecurityManager whose checkExit throws Exited, so the SDK's System.exit call surfaces as an
 * exception the test can catch instead of ending the JVM, and restores the previous manager
 * afterwards.
 */
package com.velsavik.sdk.screens;

import static com.velsavik.sdk.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.ucenter.widget.GoatPrivacyPolicyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    /** Stands for the process ending: System.exit throws it instead. */
    private static final class Exited extends SecurityException {
        /**
         * The status handed to System.exit, kept so the test can check the exit code the SDK
         * chose.
         */
        final int status;

        Exited(int status) {
            this.status = status;
        }
    }

    @Test
    public void acceptingReportsAgreementAndLinksOpenTheTerms() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        signInAsGuest(game);
        // One-element array because the lambda may only capture effectively final locals, yet must
        // hand back the string it receives.
        String[] agreed = new String[1];
        GoatSDK.getInstance().startPrivacyPolicy(game, (GoatIDispatcherSuccess<String>) (msg, s) -> agreed[0] = s);
        // Running the main looper lets the SDK show the dialog before getLatestDialog reads it.
        idle();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof GoatPrivacyPolicyDialog);

        TextView desc = policy.findViewById(R.id.tv_confirm_content_dialog);
        // The test relies on the first clickable span opening the terms and the second the privacy
        // page.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        links[0].onClick(desc);
        // Each link opens a dialog holding a web view; latestWebView searches the newest dialog's
        // view tree, so it reads the page this link just opened.
        assertEquals(server.url() + "/web/terms", shadowOf(latestWebView()).getLastLoadedUrl());
        links[1].onClick(desc);
        assertEquals(server.url() + "/web/privacy", shadowOf(latestWebView()).getLastLoadedUrl());

        policy.findViewById(R.id.btn_confirm_dialog).performClick();
        // Lets the confirm click's posted work, including the success callback, run before agreed
        // is checked.
        idle();
        assertEquals("I had agree it", agreed[0]);
        assertFalse(policy.isShowing());
    }

    @Test
    public void decliningEndsTheGame() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        String[] agreed = new String[1];
        GoatSDK.getInstance().startPrivacyPolicy(game, (GoatIDispatcherSuccess<String>) (msg, s) -> agreed[0] = s);
        idle();
        Dialog policy = ShadowDialog.getLatestDialog();
        // Kept so the finally block can put it back and later tests in the same JVM run without
        // the exit trap.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // A no-op, so installing this manager and every other permission check still pass;
            // only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exited(status);
            }
        });
        try {
            policy.findViewById(R.id.btn_selected_cancel_dialog).performClick();
            // Reached only if the cancel click returns without calling System.exit.
            fail("the game goes on");
        } catch (Exited e) {
            assertEquals(0, e.status);
        } finally {
            System.setSecurityManager(before);
        }
        // Exited stops the click handler at the exit call, so the dialog must already be dismissed
        // by then.
        assertFalse(policy.isShowing());
        // Declining must never fire the success callback.
        assertEquals(null, agreed[0]);
    }
}
