/*
 * Walks a guest through registering a Goat ID from the user centre and checks the result on the
 * test server. From the visitor page the test opens and closes the FAQ, steps through the
 * three-page register guide, taps the terms and privacy links on the register page, enters the
 * email twice and the code the server mailed, then picks an avatar and nickname and confirms the
 * success page. It then checks that the bind callback received the guest's own user id and that
 * the server stored the email, nickname and avatar on that same user.
 */
package com.velsavik.sdk.screens;

import static com.velsavik.sdk.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.FaqFgt;
import com.velsavik.sdk.ucenter.ui.fgts.RegisterFgt;
import com.velsavik.sdk.ucenter.ui.fgts.RegisterGuideFgt;
import com.velsavik.sdk.ucenter.ui.fgts.RegisterSuccessFgt;
import com.velsavik.sdk.ucenter.ui.fgts.SetUserInfoFgt;
import com.velsavik.sdk.ucenter.ui.fgts.VisitorFgt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void visitorRegistersGoatIdWithNicknameAndAvatar() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        GoatUser guest = signInAsGuest(game);
        // The fourth argument is the callback this test expects once the guest's account is
        // registered.
        GoatUser[] bound = new GoatUser[1];
        GoatSDK.getInstance().startProfile(game, new GoatRole(), null, (GoatIDispatcherSuccess<GoatUser>) (msg, u) -> bound[0] = u, null);
        GoatUserCenterActivity center = opened(game, GoatUserCenterActivity.class);

        tap(page(center, VisitorFgt.class), R.id.tv_topbar_right);
        View faq = page(center, FaqFgt.class);
        ExpandableListView questions = faq.findViewById(R.id.elv_faq);
        assertTrue(questions.getExpandableListAdapter().getGroupCount() > 0);
        // Child 0 of group 1 should be the second answer from the string resource array.
        assertEquals(center.getResources().getStringArray(R.array.goat_faq_answers)[1],
                questions.getExpandableListAdapter().getChild(1, 0));
        tap(faq, R.id.iv_close);
        tap(page(center, VisitorFgt.class), R.id.btn_reg_choose);
        View guide = page(center, RegisterGuideFgt.class);
        tap(guide, R.id.btn_click_to_next);
        // After two Next taps the guide is on its third page, whose title is checked before the
        // last tap leaves the guide.
        tap(guide, R.id.btn_click_to_next);
        assertEquals(center.getString(R.string.goat_reg_guide_page_title_link_switch_account),
                ((TextView) guide.findViewById(R.id.tv_register_title)).getText().toString());
        tap(guide, R.id.btn_click_to_next);

        View register = page(center, RegisterFgt.class);
        TextView desc = register.findViewById(R.id.tv_register_desc);
        // As in the privacy dialog, the first span is expected to open the terms and the second
        // the privacy page, each in a newly shown web-view dialog.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        links[0].onClick(desc);
        assertEquals(server.url() + "/web/terms", shadowOf(latestWebView()).getLastLoadedUrl());
        links[1].onClick(desc);
        assertEquals(server.url() + "/web/privacy", shadowOf(latestWebView()).getLastLoadedUrl());

        type(register, R.id.et_email_address, "dana@example.com");
        type(register, R.id.et_email_address_confirm, "dana@example.com");
        // The confirm button is expected to be enabled once both fields hold the same address.
        assertTrue(register.findViewById(R.id.btn_reg_confirm).isEnabled());
        tap(register, R.id.btn_reg_confirm);
        page(center, com.velsavik.sdk.ucenter.ui.fgts.CaptchaFgt.class);
        // The code the server mailed to this address is read back from the server and typed into
        // the captcha view.
        enterCode(center, server.getCode("dana@example.com"));

        View info = page(center, SetUserInfoFgt.class);
        RecyclerView avatars = info.findViewById(R.id.gv_avatar_choose);
        // Waits for the avatar list to hold four entries before tapping one.
        SdkHost.await(() -> avatars.getAdapter().getItemCount() == 4);
        // Zero-based position 1 is the second avatar, which the server stores as /avatars/2.png.
        tapItem(avatars, 1);
        type(info, R.id.et_initial_data_nick, "Dana");
        tap(info, R.id.btn_confirm_data);

        tap(page(center, RegisterSuccessFgt.class), R.id.btn_reg_confirm_confirm);
        assertTrue(center.isFinishing());
        // The bound user is the guest itself, so registering upgrades the guest's account rather
        // than creating a new one.
        assertEquals(guest.getUserId(), bound[0].getUserId());
        JsonObject user = server.getUser(guest.getUserId());
        assertEquals("dana@example.com", user.get("email").getAsString());
        assertEquals("Dana", user.get("nick").getAsString());
        // The server stores the avatar as its own URL with width and height 256.
        assertEquals(server.url() + "/avatars/2.png?width=256&height=256", user.get("avatar").getAsString());
    }
}
