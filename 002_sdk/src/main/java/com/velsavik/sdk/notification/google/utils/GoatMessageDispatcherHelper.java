/*
 * Two static helpers link push handling to the host app. instanceMessageDispatcher builds a
 * MessageDispatcher by reflection from a class name read through PushSPUtil, so each call returns
 * a new instance. onCreateMainActivity is meant for the launch activity, where it turns the extras
 * of a notification-launched intent into a string map. When asked, it also stores that map as the
 * latest NotificationMessage and broadcasts a click action to GoatPushReceiver, which reads the
 * stored message.
 */
package com.velsavik.sdk.notification.google.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velsavik.sdk.notification.NotificationMessage;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;
import com.velsavik.sdk.notification.push.GoatPushReceiver;
import com.velsavik.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class GoatMessageDispatcherHelper {

    private static final String TAG = "GoatMessageDispatcherHelper";

    public static MessageDispatcher instanceMessageDispatcher(Context context) {
        MessageDispatcher dispatcher = null;
        String className = PushSPUtil.getDispatherClassName(context);
        if (!TextUtils.isEmpty(className)) {
            try {
                // newInstance needs a public no-argument constructor; any lookup or construction
                // failure is only printed and leaves null, which callers treat as no dispatcher
                // configured.
                Class<?> clazz = Class.forName(className);
                dispatcher = (MessageDispatcher) clazz.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return dispatcher;
    }

    public static Map onCreateMainActivity(Activity activity, boolean broadcast) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }

        Bundle bundleExtras = intent.getExtras();
        if (bundleExtras == null || bundleExtras.isEmpty()) {
            return null;
        }

        // Only intents carrying goat_firebase_message count as notification launches; any other
        // launch returns null so callers can tell the two apart.
        if (!bundleExtras.containsKey("goat_firebase_message")) {
            return null;
        }

        //点击通知拉起activity方式
        Map<String, String> data = new HashMap<>();
        NotificationMessage notificationMessage = new NotificationMessage();
        for (String key : bundleExtras.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                // Bundle.getString returns null for extras that are not strings, so such keys map
                // to null values.
                data.put(key, bundleExtras.getString(key));
            }
        }

        if (broadcast) {
            notificationMessage.setData(data);
            notificationMessage.setClickOpenUrl(data.get("goat_click_open_url"));
            // The message is saved before the broadcast because the receiver's click handling
            // reads the last saved message, not this intent.
            NotificationUtil.saveNotificationMessage(notificationMessage);

            Intent broadcastIntent = new Intent(GoatPushReceiver.FLAG_GOAT_CLICK_NOTIFICATION_ACTION);
            broadcastIntent.setClass(activity, GoatPushReceiver.class);
            broadcastIntent.putExtra(GoatPushReceiver.GOAT_PUSH_RECEIVER_KEY, GoatPushReceiver.CLICK_INTENT_NOTIFICATION);
            // Naming both the receiver class and this package keeps the broadcast inside the app.
            broadcastIntent.setPackage(activity.getPackageName());
            Logger.info(TAG, "fire message on main activity sendBroadcast");
            activity.sendBroadcast(broadcastIntent);
        }

        return data;
    }

}
