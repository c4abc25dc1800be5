/*
 * Converts a Firebase RemoteMessage into a map. The notification body and title go under "body"
 * and "title" when non-empty, and a copy of the data payload goes under "data" when it has
 * entries. Absent parts are left out rather than stored as null, and all three values are logged.
 */
package com.velsavik.sdk.push;

import com.velsavik.sdk.util.GoatLog;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class PushMessageParser {
    /**
     * 解析远程消息
     */
    public Map<String, Object> parseMessage(RemoteMessage remoteMessage) {
        Map<String, Object> messageData = new HashMap<>();
        // getNotification is null for data-only messages, so body and title stay null and are
        // skipped.
        String body = remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getBody();
        if (body != null && !"".equals(body)) {
            messageData.put("body", body);
        }
        String title = remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getTitle();
        if (title != null && !"".equals(title)) {
            messageData.put("title", title);
        }
        Map<String, Object> params = null;
        // Entries are copied into a new map so the result holds Object values; an empty payload
        // adds no "data" key.
        if (null != remoteMessage.getData() && remoteMessage.getData().size() > 0) {
            params = new HashMap<>();
            for (String key : remoteMessage.getData().keySet()) {
                String value = remoteMessage.getData().get(key);
                params.put(key, value);
            }
            GoatLog.info("remoteMessage.getData()中的内容为 : " + remoteMessage.getData().toString());
            messageData.put("data", params);
        } else {
            GoatLog.info("remoteMessage.getData()为空");
        }
        GoatLog.info("Notification Message title: " + title);
        GoatLog.info("Notification Message Body: " + body);
        // params is still null here when the payload was empty, so the log shows null.
        GoatLog.info("Notification Message data: " + params);
        return messageData;
    }
}
