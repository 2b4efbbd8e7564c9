/*
 * A RelativeLayout that records how the user last left the screen showing it and logs that reason
 * when its window goes GONE without focus. The recorded reason is one of the home key, the
 * recent-apps key, a touch on the view, the screen going off, or a leave-by-app event. A static
 * receiver, registered once per process, turns system close-dialog broadcasts into events on a
 * static ListenerRegistry. Each visible view adds its keyListener to that registry, and the
 * listener copies the event name into touchKey, while touches on the view set touchKey directly.
 * When no reason was recorded, an auto-click line is logged instead.
 */
package net.vallara.ads.expressad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import d.a.e.d.listener.ListenerRegistry;
import d.a.e.d.listener.Listener;
import app.etl.params.AppContext;
import app.etl.params.EventData;
import app.etl.params.Logger;
import ads.core.AdConfig;

public class SingleExpressAdView extends RelativeLayout {

    public static final String TAG = SingleExpressAdView.class.getSimpleName();

    public String placementId;
    public String unitId;

    /**
     * One receiver is shared by every instance; it is registered in the static block below.
     */
    public static KeyEventBroadcastReceiver keyEventReceiver = new KeyEventBroadcastReceiver();
    public boolean isRegistered;
    public static ListenerRegistry keyEventManager = new ListenerRegistry();
    /**
     * An empty string means no leave reason has been recorded since the last reset.
     */
    public String touchKey = "";
    public Listener keyListener = new Listener() {
        @Override
        public void onEvent(String s, EventData eventData) {
            // Empty event names are ignored, so any reason recorded earlier is kept.
            if (!TextUtils.isEmpty(s)) {
                touchKey = s;
                Logger.info(TAG, "Touch Key: " + touchKey);
            }
        }
    };

    static {
        // Runs once when the class is loaded. Any Throwable from registration is swallowed, and in
        // that case home and recent key presses never reach the registry.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            AppContext.getContext().registerReceiver(keyEventReceiver, filter);
        } catch (Throwable e) {
        }
    }

    public SingleExpressAdView(Context context, AdConfig adConfig) {
        this(context, null, adConfig);
    }

    public SingleExpressAdView(Context context, AttributeSet attrs, AdConfig adConfig) {
        this(context, attrs, 0, adConfig);
    }

    public SingleExpressAdView(Context context, AttributeSet attrs, int defStyle, AdConfig adConfig) {
        super(context, attrs, defStyle);
        if (adConfig != null) {
            // placementId and unitId are only used in log lines, and both stay null when adConfig
            // is null.
            this.placementId = adConfig.joinIdsBraced();
            this.unitId = adConfig.getVendorInfo().getName();
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    public static ListenerRegistry getKeyEventManager() {
        return keyEventManager;
    }

    public final void registerKeyListeners() {
        // The isRegistered flag stops the listener from being added a second time under the same
        // three event names when VISIBLE arrives repeatedly.
        if (!isRegistered) {
            keyEventManager.addListener("NOTIFICATION_TOUCH_KEY_HOME", keyListener);
            keyEventManager.addListener("NOTIFICATION_TOUCH_KEY_RECENT", keyListener);
            keyEventManager.addListener("NOTIFICATION_ACTIVITY_LEAVE_BY_APP", keyListener);
            isRegistered = true;
        }
    }

    public final void unregisterKeyListeners() {
        if (isRegistered) {
            // A single removeListener call is used for all three event names the listener was
            // added under.
            keyEventManager.removeListener(keyListener);
            isRegistered = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN counts, and a touch overwrites any key recorded earlier.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchKey = "NOTIFICATION_TOUCH_KEY_VIEW";
            Logger.info(TAG, "Touch Key: " + touchKey);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE) {
            // Reached when the window has lost focus, or when the last recorded reason was a
            // leave-by-app event.
            if (!hasWindowFocus() || "NOTIFICATION_ACTIVITY_LEAVE_BY_APP".equals(touchKey)) {
                Logger.info(TAG, "onWindowVisibilityGoneAndNoFocus");
                PowerManager powerManager =
                        (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = false;
                try {
                    isScreenOn = powerManager.isScreenOn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A screen that is off overrides any recorded key. For example, a home press
                // followed by screen off is logged as the screen-off reason with code 3.
                if (!isScreenOn) {
                    touchKey = "NOTIFICATION_TOUCH_KEY_SCREEN_OFF";
                }
                // Keys not listed here are logged as an automatic click
                int code;
                // For example, an empty touchKey matches no case, gets code -1, and is logged as
                // an automatic click.
                switch (touchKey) {
                    case "NOTIFICATION_TOUCH_KEY_HOME":
                        code = 1;
                        break;
                    case "NOTIFICATION_TOUCH_KEY_RECENT":
                        code = 2;
                        break;
                    case "NOTIFICATION_TOUCH_KEY_SCREEN_OFF":
                        code = 3;
                        break;
                    case "NOTIFICATION_TOUCH_KEY_VIEW":
                        code = 4;
                        break;
                    case "NOTIFICATION_ACTIVITY_LEAVE_BY_APP":
                        code = 0;
                        break;
                    default:
                        code = -1;
                }
                switch (code) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        Logger.info(TAG, "Touch Key: " + touchKey + " _ " + unitId + " _ " + placementId);
                        break;
                    default:
                        Logger.info(TAG, "AcbExpressAd_AutoClick: " + unitId + "_" + placementId);
                        break;
                }
                // The reset only happens inside this branch, so if the window still has focus, the
                // recorded key survives to the next GONE.
                touchKey = "";
            }
            // The view unregisters on every GONE, whichever branch ran, and registers again on
            // VISIBLE; INVISIBLE changes neither.
            unregisterKeyListeners();
        } else if (visibility == View.VISIBLE) {
            registerKeyListeners();
        }
    }

    public static class KeyEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // Broadcasts with a null reason are ignored, and so are any reasons other than
                // homekey and recentapps.
                String reason = intent.getStringExtra("reason");
                if (reason == null) {
                    return;
                }
                if ("homekey".equals(reason)) {
                    getKeyEventManager().dispatch("NOTIFICATION_TOUCH_KEY_HOME");
                } else if ("recentapps".equals(reason)) {
                    getKeyEventManager().dispatch("NOTIFICATION_TOUCH_KEY_RECENT");
                }
            }
        }
    }
}
