package app.shared.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityStarter {

    /**
     * Starts the activity as the only one of a new task, so back does not return to the screens
     * left behind (used after logout and account cancel).
     */
    public static void start(Activity activity, Intent intent) {
        // CLEAR_TASK only takes effect together with NEW_TASK. Both are added to any flags the
        // intent already has.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
