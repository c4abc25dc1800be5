/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is logged and parsed by
 * PushMessageParser into a map keyed by title, body and data. Each refreshed push token is
 * forwarded to AdjustManager.
 */
package com.velsavik.sdk.google;

import com.velsavik.sdk.internal.AdjustManager;
import com.velsavik.sdk.push.PushMessageParser;
import com.velsavik.sdk.util.GoatLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class GoatFirebaseMessagingService extends FirebaseMessagingService {

    final String KEY_MESSAGE_BODY = "body";

    final String KEY_MESSAGE_TITLE = "title";

    final String KEY_MESSAGE_EXTRAS = "data";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        GoatLog.info("GoatFireBaseMessagingService onMessageReceived  " + (remoteMessage.getData() == null ? "" : remoteMessage.getData().toString()));


        PushMessageParser parser = new PushMessageParser();
        Map<String, Object> resolvePushMessageMap = parser.parseMessage(remoteMessage);
        // messageBody takes the title entry and messageText takes the body entry; an absent key
        // gives null.
        String messageBody = resolvePushMessageMap.containsKey(KEY_MESSAGE_TITLE) ? resolvePushMessageMap.get(KEY_MESSAGE_TITLE).toString() : null;
        String messageText = resolvePushMessageMap.containsKey(KEY_MESSAGE_BODY) ? resolvePushMessageMap.get(KEY_MESSAGE_BODY).toString() : null;
        // The data entry is cast to HashMap without a check, so the parser must store a HashMap
        // there or a ClassCastException is thrown.
        HashMap<String, String> messageData = resolvePushMessageMap.containsKey(KEY_MESSAGE_EXTRAS) ? (HashMap<String, String>) resolvePushMessageMap.get(KEY_MESSAGE_EXTRAS) : null;

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        GoatLog.debug( "FireBaseMessagingService Refreshed token: " + token);
        // Forwards the refreshed token with null as the first argument.
        AdjustManager.getInstance().setPushToken(null,token);
    }
}
