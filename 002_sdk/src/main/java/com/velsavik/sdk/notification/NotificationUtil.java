/*
 * Posts local notifications that summarize every message pushed since the static message list was
 * last cleared. Each push appends its title and content to that list, then builds one
 * notification: big-text style for a single message, inbox style listing all contents for several.
 * The icon and notification id come from the app's manifest meta-data, with the app icon and 100
 * as fallbacks. Tapping or dismissing the notification sends a broadcast to this package, and
 * openBrowser is a separate helper for opening a URI in another app.
 */
package com.velsavik.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.velsavik.sdk.util.Logger;

import java.util.ArrayList;

public class NotificationUtil {

    private static final String TAG = "NotificationUtil";
    /**
     * Shared across all calls in the process and created lazily by getNotificationMessages; it
     * grows with each push until clearNotificationMessages empties it.
     */
    private static ArrayList<NotificationMessage> notificationMessages;
    /**
     * Used by getNotifyId when the manifest gives no id, or an id of 0.
     */
    public static final int DEFULT_NOTIFY_ID = 100;

    public static ArrayList<NotificationMessage> getNotificationMessages() {
        if (notificationMessages == null) {
            notificationMessages = new ArrayList<>();
        }
        return notificationMessages;
    }

    /**
     * Empties the list in place; if it was never created, nothing happens.
     */
    public static void clearNotificationMessages() {
        if (notificationMessages != null) {
            notificationMessages.clear();
        }
    }

    public static void saveNotificationMessage(String title, String content) {
        NotificationMessage msg = new NotificationMessage();
        msg.setTitle(title);
        msg.setContent(content);
        saveNotificationMessage(msg);
    }

    public static void saveNotificationMessage(NotificationMessage msg) {
        getNotificationMessages().add(msg);
    }

    /**
     * The local notifyId holds the icon resource ID from getPushIconId and is passed as
     * resourceId, while the real notification id comes from getNotifyId, so every push uses the
     * same id and replaces the previous notification.
     */
    public static void pushNotification(Context context, String title, String content) {
        int notifyId = getPushIconId(context);
        pushNotification(context, getNotifyId(context), title, content, notifyId);
    }

    public static void pushNotification(Context context, int notifyId, String title, String content, int resourceId) {
        // 0 means no icon was found; the message is then not stored either.
        if (resourceId == 0) {
            Logger.error("推送icon找不到");
            return;
        }
        // Stored before the style is chosen, so the size below already counts this message.
        saveNotificationMessage(title, content);
        Logger.info(TAG, "getNotificationMessages().size() : " + getNotificationMessages().size());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建Notification.Builder对象
        Notification.Builder builder = new Notification.Builder(context);
        // 标题
        builder.setContentTitle(title);
        // 内容
        builder.setContentText(content);
        builder.setSmallIcon(resourceId);

        // Example: after three pushes with no clear, the inbox title reads "3 new messages:" with
        // three content lines, and setNumber shows 3.
        if (getNotificationMessages().size() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                bigTextStyle.bigText(content);
                bigTextStyle.setBigContentTitle(title);
                builder.setStyle(bigTextStyle);
            }
        } else if (getNotificationMessages().size() > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                inboxStyle.setBigContentTitle(getNotificationMessages().size() + " new messages:");
                for (int i = 0; i < getNotificationMessages().size(); i++) {
                    inboxStyle.addLine(getNotificationMessages().get(i).getContent());
                }
                builder.setStyle(inboxStyle);
            }
        }

        builder.setAutoCancel(true);
        // Lights and defaults set here apply below Android O; from O on, the channel's settings
        // govern them.
        builder.setLights(Color.GREEN, 300, 1000);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setNumber(getNotificationMessages().size());

        // 删除时意图
        Intent iDel = new Intent("com.goat.delete.notification.action");
        iDel.setPackage(context.getPackageName());
        iDel.putExtra("GoatPushReceiverKey", 5);
        // 指定PendingIntent执行操作为发送广播
        PendingIntent delPI = PendingIntent.getBroadcast(context, 0, iDel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 设置PendingIntent
        builder.setDeleteIntent(delPI);

        // 点击时意图
        Intent iClick = new Intent("com.goat.click.notification.action");
        // Both broadcasts use request code 0, but their different actions keep them as separate
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes the extra on an existing one.
        iClick.setPackage(context.getPackageName());
        iClick.putExtra("GoatPushReceiverKey", 6);
        // 指定PendingIntent执行操作为发送广播
        PendingIntent clickPI = PendingIntent.getBroadcast(context, 0, iClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 设置PendingIntent
        builder.setContentIntent(clickPI);


        // Android O and later require a channel; creating one whose id already exists leaves its
        // importance, lights and vibration unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String id = "goat_notify_channel";

            NotificationChannel channel = new NotificationChannel(id, "new message", importance);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Pattern values are millisecond durations alternating between off and on, starting
            // with an off delay.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(id);
        }
        // 创建通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Below Jelly Bean nothing is posted, though the message was already saved.
            Notification notification = builder.build();
            // 发送通知
            notificationManager.notify(notifyId, notification);
        }
    }


    public static void openBrowser(Context context, String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return;
        }
        try {
            Uri mUri = Uri.parse(uriStr);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            // NEW_TASK lets a non-Activity context start the viewer; a failure such as no app
            // handling the URI is printed and swallowed.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static int getPushIconId(Context context) {
        int result = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                // Bundle.getInt returns 0 when the key is absent, which triggers the app-icon
                // fallback below.
                result = bundle.getInt("com.google.firebase.messaging.default_notification_icon");
            } else {
                Logger.info(TAG, "当前应用没有在meta-data配置");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == 0) {
            result = context.getApplicationInfo().icon;
            Logger.info(TAG, "没有找到goat_pushnotification推送icon，使用应用icon : " + result);
        }
        return result;
    }

    public static int getNotifyId(Context context) {
        int result = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                result = bundle.getInt("com.goat.message.default_notify_id");
            } else {
                Logger.info(TAG, "当前应用没有在meta-data配置");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == 0) {
            result = DEFULT_NOTIFY_ID;
            Logger.info(TAG, "没有在meta-data配置notify id，使用默认 : " + result);
        }
        return result;
    }
}
