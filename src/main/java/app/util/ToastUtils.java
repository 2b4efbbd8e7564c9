/*
 * Shows toasts on the application context, with the async forms routed through ThreadUtils to the
 * main thread.
 */
package app.util;

import android.widget.Toast;

import com.tormerio.app.framework.HSApplication;

/**
 * Toasts on the application context. The async forms may be called from any thread.
 */
public class ToastUtils {

    /**
     * Shows the toast on the calling thread, unlike the async forms.
     */
    public static void showToast(String text) {
        Toast.makeText(HSApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(int resId) {
        // Resolves the string from the app's resources, then shows it through the async path.
        showToastAsync(HSApplication.getAppContext().getString(resId));
    }

    public static void showToastAsync(String text) {
        showToastAsync(text, Toast.LENGTH_SHORT);
    }

    public static void showToastAsync(final String text, final int duration) {
        ThreadUtils.runOnMainThread(() -> Toast.makeText(HSApplication.getAppContext(), text, duration).show());
    }
}
