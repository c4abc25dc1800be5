package com.velsavik.sdk.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavik.example.ExampleGameActivity;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.CaptchaFgt;
import com.velsavik.sdk.ucenter.ui.fgts.LoginFgt;
import com.velsavik.sdk.ucenter.ui.fgts.QuickLoginFgt;
import com.velsavik.sdk.ucenter.widget.captcha.CaptchaView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Steps the screen tests share: the host's and the player's part, no SDK code. */
final class Screens {

    private Screens() {
    }

    /** The example game, started (it calls initSDK), once the SDK has its configuration from the server. */
    static Activity startGame(GameServer server) {
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        await(() -> server.url().equals(ConfigStorage.getCfg().getGameUrl()));
        return game;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like SdkHost.await, but lets the main looper's clock run on (frames, animations) while waiting. */
    static void await(BooleanSupplier condition) {
        SdkHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** A tap on the item at the position, as a finger's down and up on its middle. */
    static void tapItem(RecyclerView list, int position) {
        await(() -> {
            View child = list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(position);
            return child != null && child.getWidth() > 0;
        });
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static final java.util.Map<String, Long> lastCalls = new java.util.HashMap<>();

    /** Waits, if needed, until the SDK's click guard lets the named call through again (once a second). */
    static void guard(String call) {
        Long last = lastCalls.get(call);
        long wait = last == null ? 0 : last + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        lastCalls.put(call, System.currentTimeMillis());
    }

    /** The SDK's per-call click guard lets the same call through only once a second. */
    static void pause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity the SDK started from the given one, built and set up as the system would. */
    static <A extends Activity> A opened(Activity from, Class<A> cls) {
        SdkHost.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the page shown in the container is of the class and returns its view. */
    static View page(FragmentActivity activity, int container, Class<? extends Fragment> cls) {
        await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(container);
            return cls.isInstance(f) && f.getView() != null && f.isResumed();
        });
        return activity.getSupportFragmentManager().findFragmentById(container).getView();
    }

    static View page(FragmentActivity activity, Class<? extends Fragment> cls) {
        return page(activity, R.id.flt_place_holder, cls);
    }

    static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    static void tap(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /** From the user centre's login page: the email, the code the server mailed, confirm. */
    static void loginWithCode(FragmentActivity center, GameServer server, String email, boolean remember) {
        View login = page(center, LoginFgt.class);
        type(login, R.id.et_email_address, email);
        if (remember) {
            tap(login, R.id.tv_scheme_desc);
        }
        tap(login, R.id.btn_login_confirm);
        page(center, CaptchaFgt.class);
        enterCode(center, server.getCode(email));
    }

    static String awaitCode(GameServer server, String email) {
        SdkHost.await(() -> server.getCode(email) != null);
        return server.getCode(email);
    }

    static void enterCode(FragmentActivity center, String code) {
        View captcha = page(center, CaptchaFgt.class);
        ((CaptchaView) captcha.findViewById(R.id.et_email_address)).getEditText().setText(code);
        tap(captcha, R.id.btn_captcha_confirm);
    }

    /** signInWithGoatID from the game, through the login page with an emailed code. */
    static GoatUser signInWithGoatId(Activity game, GameServer server, String email, boolean remember) {
        logOut(game);
        GoatUser[] user = new GoatUser[1];
        guard("signInWithGoatID");
        GoatSDK.getInstance().signInWithGoatID(game, (GoatIDispatcherSuccess<GoatUser>) (msg, u) -> user[0] = u);
        GoatUserCenterActivity center = opened(game, GoatUserCenterActivity.class);
        await(() -> center.getSupportFragmentManager().findFragmentById(R.id.flt_place_holder) != null);
        if (center.getSupportFragmentManager().findFragmentById(R.id.flt_place_holder) instanceof QuickLoginFgt) {
            tap(page(center, QuickLoginFgt.class), R.id.tv_choose_desc);
        }
        loginWithCode(center, server, email, remember);
        SdkHost.await(() -> user[0] != null);
        return user[0];
    }

    /** The game logs the current user out, if there is one (a test in the same run may have left one). */
    static void logOut(Activity game) {
        boolean[] out = new boolean[1];
        guard("logout");
        GoatSDK.getInstance().logout(game, new GoatIDispatcherCallback<None>() {
            public void onSuccess(String msg, None none) { out[0] = true; }
            public void onFailure(int code, String msg) { out[0] = true; }
            public void onError(Exception e) { out[0] = true; }
        });
        SdkHost.await(() -> out[0]);
    }

    /** The game logs the current user out (if any), then signs in: with no saved token, as a guest. */
    static GoatUser signInAsGuest(Activity game) {
        logOut(game);
        GoatUser[] user = new GoatUser[1];
        guard("signIn");
        GoatSDK.getInstance().signIn(game, (GoatIDispatcherSuccess<GoatUser>) (msg, u) -> user[0] = u);
        SdkHost.await(() -> user[0] != null);
        return user[0];
    }

    /** The web view of the latest dialog shown. */
    static WebView latestWebView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return findWebView(dialog.getWindow().getDecorView());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
