/*
 * Watches the system close-dialogs broadcast and sets a flag when its reason extra is the home
 * key. start clears the flag and registers, stop unregisters, and callers read the flag in
 * between.
 */
package app.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyMonitor {
	public Context context;
	public IntentFilter filter;
	public BroadcastReceiver receiver;

	public boolean homeKeyPressed;

	public HomeKeyMonitor(Context context) {
		this.context = context;
		homeKeyPressed = false;
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public boolean isHomeKeyPressed() {
		return homeKeyPressed;
	}

	public void start() {
		// Cleared on each start, so a press from an earlier foreground period is not reported
		// again.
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
		context.getApplicationContext().registerReceiver(receiver, filter);
	}

	public void stop() {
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
