/*
 * Receives Firebase Cloud Messaging pushes, turns each one into a local notification and forwards
 * refreshed tokens. onMessageReceived parses the message into a map with optional title, body and
 * data entries, posts a notification, and then attaches the data and click URL to the entry
 * NotificationUtil added for it. onNewToken passes each new token to AdjustTracker, with null as
 * the first argument.
 */
package com.velsavik.sdk.google;

import com.velsavik.sdk.internal.AdjustTracker;
import com.velsavik.sdk.messaging.RemoteMessageParser;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.util.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class GoatFirebaseMessagingService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Logger.info("GoatFireBaseMessagingService onMessageReceived  " + (remoteMessage.getData() == null ? "" : remoteMessage.getData().toString()));
    Map messageMap = new RemoteMessageParser().parseRemoteMessage(remoteMessage);

    // A missing title or body falls back to an empty string.
    String title = "";
    if (messageMap.containsKey("title")) {
      title = messageMap.get("title").toString();
    }

    String body = "";
    if (messageMap.containsKey("body")) {
      body = messageMap.get("body").toString();
    }
    Map<String, String> data = null;
    if (messageMap.containsKey("data")) {
      data = (HashMap<String, String>) messageMap.get("data");
    }
    // The message NotificationUtil stores for this push also keeps its data and click URL.
    int shown = NotificationUtil.getNotificationMessages().size();
    NotificationUtil.pushNotification(this, title, body);
    // The list size taken before posting is the index of the new entry; for example, 3 stored
    // messages before the call means the new one is at index 3. If no entry was added, the data is
    // not attached.
    if (data != null && NotificationUtil.getNotificationMessages().size() > shown) {
      NotificationUtil.getNotificationMessages().get(shown).setData(data);
      NotificationUtil.getNotificationMessages().get(shown).setClickOpenUrl(data.get("goat_click_open_url"));
    }
  }

  @Override
  public void onDeletedMessages() {
    super.onDeletedMessages();
  }

  @Override
  public void onNewToken(String token) {
    Logger.debug("FireBaseMessagingService Refreshed token: " + token);
    AdjustTracker.getInstance().setPushToken(null, token);
  }
}
