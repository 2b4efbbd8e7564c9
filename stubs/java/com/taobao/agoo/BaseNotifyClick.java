package com.taobao.agoo;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Alibaba push SDK's helper for notifications that arrive through a phone
 * maker's push channel (the SDK can't be had here): when the app is opened from such a
 * notification, the intent carries the message in its "body" extra and is handed to onMessage.
 */
public abstract class BaseNotifyClick {

    public abstract void onMessage(Intent intent);

    public void onCreate(Context context, Intent intent) {
        handle(intent);
    }

    public void onNewIntent(Intent intent) {
        handle(intent);
    }

    private void handle(Intent intent) {
        if (intent != null && intent.hasExtra("body")) {
            onMessage(intent);
        }
    }
}
