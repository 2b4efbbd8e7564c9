package app.pet.config;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 全屏页面的窗口设置：状态栏、导航栏透明，内容延伸到状态栏和刘海区域
 */
public class ActivityHelper {

    /**
     * The window of a full-screen page: transparent system bars, the content under them and in the
     * cutout.
     */
    public static void setupWindow(Activity activity) {
        // The system bars are set first, then the cutout mode.
        configureSystemUi(activity.getWindow());
        configureLayout(activity.getWindow());
    }

    /**
     * A page's set-up: its window, as for a full-screen page.
     */
    public static void setupActivity(Activity activity) {
        setupWindow(activity);
    }

    public static void applyStatusBarStyle(Activity activity) {
        applyStatusBarStyle(activity.getWindow());
    }

    public static void applyNavigationBarStyle(Activity activity) {
        applyNavigationBarStyle(activity.getWindow());
    }

    /**
     * Both system bars transparent, the content laid out under them.
     */
    public static void configureSystemUi(Window window) {
        applyStatusBarStyle(window);
        applyNavigationBarStyle(window);
    }

    /**
     * The content extends into the display cutout.
     */
    public static void configureLayout(Window window) {
        // Cutout modes exist only from API 28. Older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // SHORT_EDGES lets content into a cutout on the short edges, in both orientations.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // setAttributes applies the changed attributes to the window.
            window.setAttributes(attributes);
        }
    }

    /**
     * A transparent status bar the window draws, with the content laid out under it.
     */
    private static void applyStatusBarStyle(Window window) {
        // setStatusBarColor needs API 21. Below that, the window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color only shows with the translucent flag cleared and the
            // bar-background flag set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // This replaces any visibility flags already on the decor view. LAYOUT_FULLSCREEN puts
            // content under the status bar; LAYOUT_STABLE keeps insets steady as bars hide and
            // show.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * A transparent navigation bar the window draws.
     */
    private static void applyNavigationBarStyle(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Same rule as the status bar: clear the translucent flag, set the drawing flag, then
            // set the color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }
}
