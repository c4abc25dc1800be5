package com.velsavik.sdk.notification;

import java.util.Map;

/**
 * One pushed message kept by NotificationUtil: its title, content, the push data and the URL a tap
 * opens.
 */
public class NotificationMessage {

    private String title;
    private String content;
    private Map<String, String> data;
    private String clickOpenUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public String getClickOpenUrl() {
        return clickOpenUrl;
    }

    public void setClickOpenUrl(String clickOpenUrl) {
        this.clickOpenUrl = clickOpenUrl;
    }
}
