/*
 * Detects a press of the Home key by listening for close-system-dialogs broadcasts whose reason
 * extra is homekey. register clears the flag and registers on the application context, creating
 * the receiver when needed; unregister removes it and drops the receiver so the next register
 * makes a new one. The flag is left as is by unregister, so it can still be read afterwards.
 */
package d.a.e.d.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyReceiver {
    public Context context;
    public IntentFilter filter;
    public BroadcastReceiver receiver;
    public boolean homeKeyPressed;


    public HomeKeyReceiver(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public boolean isHomeKeyPressed() {
        return homeKeyPressed;
    }

    /**
     * 注册
     */
    public void register() {
        homeKeyPressed = false;

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra("reason");
                        if (reason != null && reason.equals("homekey")) {
                            homeKeyPressed = true;
                        }
                    }
                }
            };
        }

        // Any failure to register is swallowed, leaving the flag false until a later register.
        try {
            context.getApplicationContext().registerReceiver(receiver, filter);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 解除注册
     */
    public void unregister() {
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiver = null;
        }
    }
}
