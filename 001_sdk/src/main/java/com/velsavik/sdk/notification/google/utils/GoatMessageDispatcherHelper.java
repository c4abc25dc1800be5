/*
 * Connects stored configuration to activity startup for notification handling.
 * instanceMessageDispatcher builds the game's MessageDispatcher by reflection from the class name
 * that PushSPUtil stored. onCreateMainActivity reads a launch intent's extras, and it only acts
 * when they carry the goat_firebase_message key. When asked to fire the message, it first stores a
 * NotificationMessage and then broadcasts the click action to GoatPushReceiver, which reads the
 * last stored message. Because of that, the save must come before the broadcast.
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
import com.velsavik.sdk.notification.google.bean.GoatFirebaseKey;
import com.velsavik.sdk.notification.push.GoatPushReceiver;
import com.velsavik.sdk.util.GoatLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息派发帮助类
 */
public class GoatMessageDispatcherHelper {

    private static final String TAG = "GoatMessageDispatcherHelper";
    /**
     * 通过PushSPUtil获取派发类类名并实例化
     */
    public static MessageDispatcher instanceMessageDispatcher(Context mContext) {

        // A null or empty name means no dispatcher is registered, so null is returned without
        // touching reflection.
        String className = PushSPUtil.getDispatherClassName(mContext);
        MessageDispatcher mDispatcher = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                Class dispatcherClass = Class.forName(className);
                // newInstance needs a public no-argument constructor. Each call builds a new
                // object, so callers that call this twice get two separate dispatchers.
                mDispatcher = (MessageDispatcher) dispatcherClass.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Null is returned when no class is registered, or when loading or instantiating the class
        // threw one of the caught exceptions, whose stack trace is only printed.
        return mDispatcher;
    }

    /**
     * Returns the launch extras as a string map, or null when there is no intent, no extras, or no
     * goat_firebase_message key. For example, the extras {goat_firebase_message:"x", k:"v"} return
     * a map with both entries.
     */
    public static Map onCreateMainActivity(Activity activity, boolean fireMessage) {
        Intent intent = activity.getIntent();
        if (intent==null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        if (bundle==null) {
            return null;
        }
        if (!bundle.isEmpty() && bundle.containsKey(GoatFirebaseKey.goat_firebase_message)) {
            Map<String, String> extras = new HashMap<>();
            NotificationMessage notificationMessage = new NotificationMessage();
            for (String key : bundle.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    // Bundle.getString yields null for a value that is not a String, so such keys
                    // map to null rather than being skipped.
                    String value = bundle.getString(key);
                    extras.put(key, value);
                }
            }
            if (fireMessage) {
                notificationMessage.setData(extras);
                notificationMessage.setClickOpenUrl(extras.get(GoatFirebaseKey.goat_click_open_url));
                // The message is saved before the broadcast because GoatPushReceiver's click
                // handling takes the last stored message and then clears the store.
                NotificationUtil.saveNotificationMessage(notificationMessage);
                Intent serviceIntent = new Intent(GoatPushReceiver.FLAG_GOAT_CLICK_NOTIFICATION_ACTION);
                serviceIntent.setClass(activity, GoatPushReceiver.class);
                serviceIntent.putExtra(GoatPushReceiver.GOAT_PUSH_RECEIVER_KEY, GoatPushReceiver.CLICK_INTENT_NOTIFICATION);
                serviceIntent.setPackage(activity.getPackageName());
                GoatLog.infoWithTag(TAG, "fire message on main activity sendBroadcast");
                activity.sendBroadcast(serviceIntent);
            }
            return extras;
        }
        return null;

    }
}
