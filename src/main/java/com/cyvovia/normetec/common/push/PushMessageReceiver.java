/*
 * Receives callbacks from the Alibaba push SDK and turns show, open and removal events into
 * tracking calls. Displayed notifications go straight to PushManager.trackShow with the extras map
 * the SDK supplies. Opened notifications arrive with extras as a JSON string, which is parsed into
 * a map before PushManager.trackClick. Removals are reported through Analytics.trackEvent keyed by
 * the message id, and the remaining callbacks do no tracking.
 */
package com.cyvovia.normetec.common.push;

import android.content.Context;

import app.analytics.event.Analytics;
import app.push.PushManager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class PushMessageReceiver extends MessageReceiver {

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        String logMessage = "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" +
                cPushMessage.getContent();
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // The SDK already supplies extras as a map here, so they are passed through without
        // parsing.
        PushManager.getManager().trackShow(title, summary, extraMap);
        String logMessage = "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap;
    }

    /**
     * Notification opening but without any action notify
     */
    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        String logMessage = "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap;
    }

    /**
     * Callback for opening the notification
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        String logMessage = "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap;
        Gson gson = new Gson();
        Map<String, String> extraMap2 = new HashMap<>();
        // A null extras string skips parsing, leaving the empty map so trackClick still runs.
        if (extraMap != null) {
            try {
                // Malformed JSON is swallowed and the empty map created above is kept, so a bad
                // payload never stops click tracking.
                extraMap2 = gson.fromJson(extraMap, extraMap2.getClass());
            } catch (JsonSyntaxException exception) {
                //no op
            }
        }
        // Every opened notification is attributed to the fixed channel "ali_push" as the first
        // argument.
        PushManager.getManager().trackClick("ali_push", title, extraMap2);
    }

    /**
     * Notification Clear Callback
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        String logMessage = "onNotificationRemoved, messageId: " + messageId;
        // Only the message id is available in this callback, so it is the single property sent
        // with the removal event.
        Analytics.trackEvent("idiom_push_removed", "message_id", messageId);
    }

    /**
     * Received in App
     */
    @Override
    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        String logMessage = "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl;
    }

}
