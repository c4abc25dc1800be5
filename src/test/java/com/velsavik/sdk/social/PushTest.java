/*
 * Checks push handling: a message given to the messaging service becomes a notification, and
 * tapping it broadcasts to the receivers declared in the manifest. The tests also check that a new
 * token reaches Adjust and that an activity opened with push extras is reported to the server.
 * GameApp builds an app in which the server stub exists and the init provider runs before
 * Application.onCreate. GameDispatcher stands in for the game's own handler and records each tap.
 * The deliver, shown and tap helpers act out the platform's steps between these points.
 */
package com.velsavik.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.adjust.sdk.Adjust;
import com.velsavik.sdk.google.GoatFirebaseMessagingService;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.VelsaVikInitProvider;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;
import com.velsavik.sdk.notification.google.utils.PushSPUtil;
import com.velsavik.sdk.notification.push.GoatPushReceiver;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

/** Pushes of the V2 SDK: shown, tapped, the new token, and the launcher opened from a push. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushTest.GameApp.class)
public class PushTest {

    /**
     * The game's app in a fresh process: the server is set before the app starts, and the manifest's
     * provider starts the SDK before Application.onCreate, as the system does.
     */
    public static class GameApp extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            SdkHost.server();
            GoatSdk.getInstance().initialized = false;
            // Clears the notification messages kept by the SDK, so a tap only finds messages
            // delivered in this test.
            NotificationUtil.clearNotificationMessages();
        }

        @Override
        public void onCreate() {
            try {
                // Attaching the provider with the info the package manager holds for it is how the
                // system starts a content provider; doing it before super.onCreate keeps the
                // system's order.
                new VelsaVikInitProvider().attachInfo(this,
                        getPackageManager().getProviderInfo(new ComponentName(this, VelsaVikInitProvider.class), 0));
            } catch (PackageManager.NameNotFoundException e) {
                // Without the manifest entry the app fails to start, rather than running without
                // the SDK.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The game's dispatcher: takes the taps whose data say "handled". */
    public static class GameDispatcher implements MessageDispatcher {
        /**
         * A synchronized list, so taps recorded on another thread are safe to read; setUp empties
         * it before each test.
         */
        static final List<String> clicks = Collections.synchronizedList(new ArrayList<>());

        @Override
        public boolean onMessage(Context context, String content, Map<String, String> data) {
            // Declines every incoming message; only taps matter to these tests.
            return false;
        }

        @Override
        public boolean onClickNotification(Context context, String content, Map<String, String> data) {
            // Records content and the item value as content|item, for example "Open the
            // shop|shop".
            clicks.add(content + "|" + data.get("item"));
            // True only when the data hold handled=yes; otherwise the tap falls through to the
            // message URL or the launcher.
            return "yes".equals(data.get("handled"));
        }

        @Override
        public void onNotShowMessage(Context context, String content, Map<String, String> data) {
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GameDispatcher.clicks.clear();
    }

    /** FCM hands a message to the app's messaging service. */
    private void deliver(String title, String body, String... data) {
        // The intent the messaging service receives: title and body under the gcm.n keys, plus a
        // sender id.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.title", title).putExtra("gcm.n.body", body).putExtra("from", "1234");
        // Data come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // Creates the service and runs one start command with the message, as FCM would.
        Robolectric.buildService(GoatFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private Notification shown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The most recently posted notification, or null when none was posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The user taps the notification: the system sends its broadcast to the receivers of the manifest. */
    private void tap(Notification notification) throws Exception {
        // The content intent must be a broadcast PendingIntent; its saved intent is what the
        // system would send on a tap.
        Intent broadcast = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isBroadcast());
        // Each receiver the manifest declares for that intent is created by reflection from its
        // class name and given its own copy of the intent, so one receiver's changes cannot reach
        // the next.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, new Intent(broadcast));
        }
        SdkHost.await(() -> true);
    }

    @Test
    public void pushIsShownAsANotification() {
        // Only item=gem is set, with no dispatcher or URL involved.
        deliver("Event", "Double gems today", "item", "gem");
        Notification notification = shown();
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gems today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(notification.contentIntent.isImmutable() && notification.deleteIntent.isImmutable()); // Android 12+
    }

    @Test
    public void tapGoesToTheGameDispatcherElseToTheMessageUrl() throws Exception {
        // Saves the test dispatcher by class name, so taps go to GameDispatcher.
        PushSPUtil.saveDispatherClassName(app, GameDispatcher.class.getName());

        // handled=yes: the dispatcher takes this tap, so its URL must not open.
        deliver("Event", "Open the shop", "item", "shop", "handled", "yes", "goat_click_open_url", "https://game.example/shop");
        tap(shown());
        assertEquals(List.of("Open the shop|shop"), GameDispatcher.clicks);
        // No activity is started, because the dispatcher returned true.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without handled the dispatcher records the tap but returns false, so the message URL
        // opens with ACTION_VIEW.
        deliver("News", "Read the news", "item", "news", "goat_click_open_url", "https://game.example/news");
        tap(shown());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://game.example/news", opened.getDataString());

        tap(shown()); // tapped again: no message is left
        // The count stays at two, so the dispatcher did not see the repeated tap.
        assertEquals(2, GameDispatcher.clicks.size());
    }

    @Test
    public void tapWithNoDispatcherOpensTheLauncher() throws Exception {
        // With no dispatcher saved, the tap starts the launcher activity with the push-start extra
        // set to true.
        deliver("Event", "Come back", "item", "gem");
        tap(shown());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityToAndroidActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(GoatPushReceiver.PUSH_NOTIFICATION_START, false));
    }

    @Test
    public void newPushTokenGoesToAdjust() {
        // A NEW_TOKEN intent with the token extra; the value is expected in Adjust right after
        // startCommand, with no wait.
        Robolectric.buildService(GoatFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-2")).create().startCommand(0, 1);
        assertEquals("fcm-token-2", Adjust.getPushToken());
    }

    @Test
    public void launcherOpenedFromAPushIsReported() {
        GameServer server = SdkHost.server();
        // An explicit launch intent carrying a message id and a date, as a push tap would give it.
        Intent fromPush = new Intent(app, UnityToAndroidActivity.class)
                .putExtra("goat_message_id", "m-42").putExtra("goat_date", "2024-05-01");
        Robolectric.buildActivity(UnityToAndroidActivity.class, fromPush).setup();
        // Waits for an opened-notification report whose message_id is m-42.
        SdkHost.await(() -> server.getOpenedNotifications().stream()
                .anyMatch(m -> "m-42".equals(m.get("message_id").getAsString())));
    }
}
