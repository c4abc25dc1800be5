/*
 * Handles a pushed message delivered as intent extras: it reads a body, a title and a serialized
 * string map, then offers them first to the host-configured MessageDispatcher. If that dispatcher
 * reports the message as handled, processing stops. Otherwise a non-empty goat_not_show_message
 * entry in the data passes the message to the dispatcher's onNotShowMessage callback. Any
 * remaining message only has its title logged, or the app label when the title is empty.
 */
package com.velsavik.sdk.notification.google.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.notification.google.MessageDispatcher;
import com.velsavik.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class GoatFirebasePushReceiver {

    private static final String TAG = "GoatFirebasePushReceiver";

    public static void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "onMessageReceived");
        MessageDispatcher dispatcher;
        String messageBody = intent.getStringExtra("goat_firebase_message_body");
        String messageTitle = intent.getStringExtra("goat_firebase_message_title");
        // A missing extra yields null here, and each later use of data checks for null first.
        Map<String, String> data = (HashMap<String, String>) intent.getSerializableExtra("goat_firebase_message_data");
        Logger.debug(TAG, "Notification Message Body: " + messageBody);
        Logger.debug(TAG, "Notification Message data: " + data);
        Logger.debug(TAG, "Notification Message title: " + messageTitle);

        dispatcher = GoatMessageDispatcherHelper.instanceMessageDispatcher(context);
        // A dispatcher returning true skips everything below, including the not-show branch.
        if (dispatcher != null && dispatcher.onMessage(context, messageBody, data)) {
            return;
        }

        // Without a configured dispatcher, a not-show message is simply dropped.
        if (data != null && !TextUtils.isEmpty(data.get("goat_not_show_message"))) {
            if (dispatcher != null) {
                dispatcher.onNotShowMessage(context, messageBody, data);
            }
            return;
        }

        if (TextUtils.isEmpty(messageTitle)) {
            Logger.info(TAG, "推送标题为空,使用应用名作为标题 : " +
                    context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
        } else {
            Logger.info(TAG, "推送标题 : " + messageTitle);
        }
    }

}
