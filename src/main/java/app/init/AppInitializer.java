/*
 * Forwards app startup to Bootstrap.start, passing the caller's Android Context unchanged.
 */
package app.init;

import android.content.Context;

import sdk.platform.service.launch.entry.Bootstrap;

public class AppInitializer {

    public static void init(Context context) {
        Bootstrap.start(context);
    }

}
