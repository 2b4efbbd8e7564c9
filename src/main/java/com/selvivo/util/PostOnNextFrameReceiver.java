/*
 * Defers broadcast handling: onReceive wraps the subclass's handleReceive in a Runnable and passes
 * it to FrameScheduler.postOnNextFrame, so subclasses put their work in handleReceive instead of
 * onReceive.
 */
package com.selvivo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.CallSuper;

import app.common.util.FrameScheduler;

public abstract class PostOnNextFrameReceiver extends BroadcastReceiver {
    public abstract void handleReceive(Context context, Intent intent);

    @CallSuper
    @Override
    public void onReceive(final Context context, final Intent intent) {
        FrameScheduler.postOnNextFrame(new Runnable() {
            @Override
            public void run() {
                handleReceive(context, intent);
            }
        });
    }
}
