/*
 * Flattens a Firebase RemoteMessage into a plain map. The notification body and title are stored
 * under body and title only when present and non-empty. A non-empty data payload is copied into a
 * new map under data. Parts that are missing are left out rather than stored as null, so a message
 * with nothing in it yields an empty map.
 */
package com.velsavik.sdk.messaging;

import com.velsavik.sdk.util.Logger;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessageParser{
      public Map<String, Object> parseRemoteMessage(RemoteMessage message){
          Map<String,Object> dataJson = new HashMap<>();
        // getNotification returns null for data-only messages, so both body and title are guarded
        // before use.
        String body = message.getNotification()==null?null:message.getNotification()
              .getBody();
        if (body!=null&&!"".equals(body)){
            dataJson.put("body",body);
        }
        String title = message.getNotification()==null?null:message.getNotification()
              .getTitle();
        if (title !=null&&!"".equals(title)){
            dataJson.put("title",title);
        }
        Map<String,String> Data = null;
        Map<String, String> remoteMessageData = message.getData();
        if (remoteMessageData!=null&&remoteMessageData.size()>0){
            // Built only when the payload has entries, so the returned map never shares the
            // message's own data map.
            Data = new HashMap<>();
        for (String key : remoteMessageData.keySet()) {
            Data.put(key,remoteMessageData.get(key));
        }
        Logger.info("remoteMessage.getData()中的内容为 : " + remoteMessageData.toString());
          dataJson.put("data",Data);
      } else {
          Logger.info("remoteMessage.getData()为空");
      }
        Logger.info("Notification Message title: " + title);
        Logger.info("Notification Message Body: " + body);
        // Data stays null when the payload was empty, so in that case this logs null.
        Logger.info("Notification Message data: " +Data);
        return dataJson;

    }

}
