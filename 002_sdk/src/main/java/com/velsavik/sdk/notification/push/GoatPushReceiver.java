/*
 * Receives the SDK's own broadcasts and routes them by action. A delete action clears the stored
 * notification messages, and a received action hands the intent to GoatFirebasePushReceiver. A
 * click action runs the click handling below and then clears the stored messages. Click handling
 * relies on GoatMessageDispatcherHelper.onCreateMainActivity having saved the clicked message
 * first. With a dispatcher configured, the last saved message is offered to it and otherwise
 * opened as a URL; without one, the app's launcher activity is started.
 */
package com.velsavik.sdk.notification.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.notification.NotificationMessage;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;
import com.velsavik.sdk.notification.google.utils.GoatFirebasePushReceiver;
import com.velsavik.sdk.notification.google.utils.GoatMessageDispatcherHelper;
import com.velsavik.sdk.util.Logger;

public class GoatPushReceiver extends BroadcastReceiver {
    private static final String TAG = "GoatPushReceiver";
    public static final String GOAT_PUSH_RECEIVER_KEY = "GoatPushReceiverKey";

    //删除intent通知
    public static final int DELETE_INTENT_NOTIFICATION = 0x5;
    /**
     * Values put under GOAT_PUSH_RECEIVER_KEY to mark a broadcast as coming from a deletion or a
     * click; onReceive itself routes only on the action.
     */
    public static final int CLICK_INTENT_NOTIFICATION = 0x6;

    /**
     * Boolean extra placed on the launch intent so the started activity can tell it was opened
     * from a notification.
     */
    public static final String PUSH_NOTIFICATION_START = "PUSH_NOTIFICATION_START";

    public static final String FLAG_GOAT_CLICK_NOTIFICATION_ACTION = "com.goat.click.notification.action";
    public static final String FLAG_GOAT_DELETE_NOTIFICATION_ACTION = "com.goat.delete.notification.action";
    /**
     * 用来接收透传通知
     */
    public static final String FLAG_GOAT_PUSH_RECEIVED_ACTION = "com.goat.firebase.push.received";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "4.1.4,将推送重要等级由IMPORTANCE_HIGH降为IMPORTANCE_DEFAULT");
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.d(TAG, "action:" + action);
        if (FLAG_GOAT_DELETE_NOTIFICATION_ACTION.equals(action)) {
            NotificationUtil.clearNotificationMessages();
        } else if (FLAG_GOAT_CLICK_NOTIFICATION_ACTION.equals(action)) {
            processClickNotificationIntent(context);
            // Clearing after the click handling means a stored message is acted on for one click
            // only.
            NotificationUtil.clearNotificationMessages();
        } else if (FLAG_GOAT_PUSH_RECEIVED_ACTION.equals(action)) {
            GoatFirebasePushReceiver.onReceive(context, intent);
        }

    }

    private void processClickNotificationIntent(Context context) {
        MessageDispatcher dispatcher;
        dispatcher = GoatMessageDispatcherHelper.instanceMessageDispatcher(context);
        if (dispatcher != null) {
            int notificationSize = NotificationUtil.getNotificationMessages().size();
            // Only the most recently saved message is used; an empty list gives null, and then
            // nothing is offered or opened.
            NotificationMessage msg = notificationSize == 0 ? null : NotificationUtil.getNotificationMessages().get(notificationSize - 1);
            // The click is offered to a freshly created dispatcher instance; a true result means
            // the host handled it, so the stored messages are cleared and the URL fallback is
            // skipped.
            if (msg != null &&
                    GoatMessageDispatcherHelper.instanceMessageDispatcher(context).onClickNotification(context, msg.getContent(), msg.getData())) {
                    NotificationUtil.clearNotificationMessages();
                    return;
            }
            // The browser fallback runs only when the message carries a non-empty
            // goat_click_open_url value.
            if (msg != null && !TextUtils.isEmpty(msg.getClickOpenUrl())) {
                NotificationUtil.openBrowser(context, msg.getClickOpenUrl());
                NotificationUtil.clearNotificationMessages();
            }
        } else {
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launcherIntent != null) {
                    // NEW_TASK is required to start an activity from a receiver context, and
                    // SINGLE_TOP reuses the launcher activity if it is already on top.
                    launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    launcherIntent.putExtra(PUSH_NOTIFICATION_START, true);
                    context.startActivity(launcherIntent);
                }
            }
        }
    }
}
