/*
 * Handles a push message that arrives as a broadcast intent. It unpacks the body, title and data
 * map from the extras named in GoatFirebaseKey. It then offers the message to the
 * MessageDispatcher registered through PushSPUtil, which GoatMessageDispatcherHelper instantiates
 * fresh for each call. A dispatcher that returns true from onMessage ends handling. Otherwise a
 * non-empty goat_not_show_message entry hands the message back through onNotShowMessage, and any
 * other message takes the default branch.
 */
package com.velsavik.sdk.notification.google.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.notification.google.MessageDispatcher;
import com.velsavik.sdk.notification.google.bean.GoatFirebaseKey;
import com.velsavik.sdk.util.GoatLog;

import java.util.HashMap;
import java.util.Map;

public class GoatFirebasePushReceiver {
    private static final String TAG = "GoatFirebasePushReceiver";

    public static void onReceive(Context context, Intent intent) {
        GoatLog.infoWithTag(TAG, "onMessageReceived");
        String notificationMessageBody = intent.getStringExtra(GoatFirebaseKey.GOAT_FIREBASE_MESSAGE_BODY);
        String notificationMessageTitle = intent.getStringExtra(GoatFirebaseKey.GOAT_FIREBASE_MESSAGE_TITLE);

        // The data extra is read as a serializable HashMap; when it is absent the value is null,
        // and the not-show check below then fails, so the default branch runs.
        Map<String, String> notificationMessageData = (HashMap) intent.getSerializableExtra(GoatFirebaseKey.GOAT_FIREBASE_MESSAGE_DATA);
        GoatLog.debugWithTag(TAG, "Notification Message Body: " + notificationMessageBody);
        GoatLog.debugWithTag(TAG, "Notification Message data: " + notificationMessageData);
        GoatLog.debugWithTag(TAG, "Notification Message title: " + notificationMessageTitle);

        MessageDispatcher messageDispatcher = GoatMessageDispatcherHelper.instanceMessageDispatcher(context);
        // A null dispatcher (no class registered, or reflection failed) skips this step, and
        // handling continues with the checks below.
        if (messageDispatcher != null && messageDispatcher.onMessage(context, notificationMessageBody, notificationMessageData)) {
            return;
        }
        //push数据中goat_not_show_message不为空时交由游戏处理,否则按照默认处理
        if (notificationMessageData != null && !TextUtils.isEmpty(notificationMessageData.get(GoatFirebaseKey.goat_not_show_message))) {
            if (messageDispatcher != null) {
                messageDispatcher.onNotShowMessage(context, notificationMessageBody, notificationMessageData);
            }
        } else {
            // The default branch only resolves a title and logs it, using the application label
            // when the push title is null or empty; it does nothing else with the message.
            if (TextUtils.isEmpty(notificationMessageTitle)) {
                String name = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
                GoatLog.infoWithTag(TAG, "推送标题为空,使用应用名作为标题 : " + name);
            } else {
                GoatLog.infoWithTag(TAG, "推送标题 : " + notificationMessageTitle);
            }
        }
    }
}
