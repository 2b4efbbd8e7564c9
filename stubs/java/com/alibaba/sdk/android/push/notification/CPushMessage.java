package com.alibaba.sdk.android.push.notification;

/**
 * Stand-in for the Alibaba Cloud push SDK's pass-through message (the SDK can't be had here): a
 * message the push cloud delivered to the app without showing a notification.
 */
public class CPushMessage {

    private final String messageId;
    private final String title;
    private final String content;

    public CPushMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
