package app.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp conversion uses the system display metrics, so it also works in static initializers that
 * have no context.
 */
public class DensityUtil {

    public static int dpToPx(float dp) {
        // Rounded, e.g. density 2.75 turns 10 dp (27.5) into 28 px. System metrics ignore
        // app-level resource overrides.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        // Width in the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
