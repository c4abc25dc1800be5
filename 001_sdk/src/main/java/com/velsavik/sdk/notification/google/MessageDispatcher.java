package com.velsavik.sdk.notification.google;

import android.content.Context;

import java.util.Map;

/**
 * FCM消息派发接口
 */
public interface MessageDispatcher {

    /**
     * FCM 消息通知处理
     *
     * @param content 消息内容
     * @param data 如消息通知包含其他数据可通过data获取
     * @param activityContext 通过activityContext启动页面
     */
    boolean onMessage(Context activityContext, String content,
                      Map<String, String> data);

    /**
     * 点击通知栏消息
     *
     * @param activityContext 通过activityContext启动页面
     * @param content           消息内容
     * @param data              如消息通知包含其他数据可通过data获取
     */
    boolean onClickNotification(Context activityContext, String content, Map<String, String> data);


    /**
     * 在不下发通知栏消息的情况下通知到游戏
     * onMessage返回false时，可通过此方法通知到游戏项目中，游戏项目中自行处理收到的消息
     *
     * @param activityContext 通过activityContext启动页面
     * @param content           消息内容
     * @param data              如消息通知包含其他数据可通过data获取
     */
    void onNotShowMessage(Context activityContext, String content, Map<String, String> data);
}
