/*
 * Receives the SDK's own broadcasts and routes them by action. A delete clears the stored
 * NotificationMessage entries. A click goes to the registered MessageDispatcher, or falls back to
 * the message's URL or to the app's launcher activity. A received push is passed to
 * GoatFirebasePushReceiver. Stored messages are cleared after each click action whichever path
 * handled it, and intents with any other action do nothing.
 */
package com.velsavik.sdk.notification.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.notification.NotificationMessage;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.utils.GoatFirebasePushReceiver;
import com.velsavik.sdk.notification.google.utils.GoatMessageDispatcherHelper;
import com.velsavik.sdk.util.GoatLog;

public class GoatPushReceiver extends BroadcastReceiver {

    /**
     * GoatMessageDispatcherHelper puts CLICK_INTENT_NOTIFICATION under this key, but onReceive
     * routes on the action alone and does not read it.
     */
    public static final String GOAT_PUSH_RECEIVER_KEY = "GoatPushReceiverKey";
    //删除通知
    public static final String FLAG_GOAT_DELETE_NOTIFICATION_ACTION
            = "com.goat.delete.notification.action";
    //点击通知
    public static final String FLAG_GOAT_CLICK_NOTIFICATION_ACTION
            = "com.goat.click.notification.action";
    //收到Firebase推送消息
    public static final String FLAG_GOAT_PUSH_RECEIVED_ACTION
            = "com.goat.firebase.push.received";

    public static final int DELETE_INTENT_NOTIFICATION = 0x5;
    public static final int CLICK_INTENT_NOTIFICATION = 0x6;



    private static final String TAG = "GoatPushReceiver";
    /**
     * Boolean extra set to true on the launch intent when no dispatcher is registered, so the
     * started activity can check for it.
     */
    public static final String PUSH_NOTIFICATION_START = "PUSH_NOTIFICATION_START";

    @Override
    public void onReceive(Context context, Intent intent) {
        GoatLog.infoWithTag(TAG, "4.1.4,将推送重要等级由IMPORTANCE_HIGH降为IMPORTANCE_DEFAULT");
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.d(TAG, "action:" + action);
        if (FLAG_GOAT_DELETE_NOTIFICATION_ACTION.equals(action)) {
            NotificationUtil.clearNotificationMessages();
        } else if (FLAG_GOAT_CLICK_NOTIFICATION_ACTION.equals(action)) {
            processClickNotificationIntent(context);
            NotificationUtil.clearNotificationMessages();
        } else if (FLAG_GOAT_PUSH_RECEIVED_ACTION.equals(action)) {
            GoatFirebasePushReceiver.onReceive(context, intent);
        }


    }

    /**
     * The dispatcher is instantiated again for the click call, so the instance tested for null is
     * a different object from the one that handles the click.
     */
    private void processClickNotificationIntent(Context context) {
        if (GoatMessageDispatcherHelper.instanceMessageDispatcher(context) != null) {
            int size = NotificationUtil.getNotificationMessages().size();
            // Only the last message in the stored list is used; with an empty list it is null, no
            // dispatcher click call is made, and the URL fallback is skipped.
            NotificationMessage notificationMessage = size == 0 ? null : NotificationUtil.getNotificationMessages().get(size -1);
            if (notificationMessage == null || !GoatMessageDispatcherHelper.instanceMessageDispatcher(context)
                    .onClickNotification(context, notificationMessage.getContent(), notificationMessage.getData())) {
                // Reached when the dispatcher returns false or there is no message; a non-empty
                // click URL then opens in a browser, and otherwise nothing visible happens.
                if (notificationMessage != null &&
                        !TextUtils.isEmpty(notificationMessage.getClickOpenUrl())) {
                    NotificationUtil.openBrowser(context, notificationMessage.getClickOpenUrl());
                    NotificationUtil.clearNotificationMessages();
                }
            } else {
                NotificationUtil.clearNotificationMessages();
            }
        } else {
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                    // non-Activity context; SINGLE_TOP reuses the activity when it is already on
                    // top.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    launchIntent.putExtra(PUSH_NOTIFICATION_START, true);
                    context.startActivity(launchIntent);
                }
            }
        }
    }

}
