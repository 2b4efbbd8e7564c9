package sdk.platform.service.launch.entry;

import android.content.Context;

/**
 * Launch entry of the install-attribution report.
 */
public class Bootstrap {

    /**
     * The attribution SDK this starts is not part of the app: nothing is started or reported.
     */
    public static void start(Context context) {
    }
}
