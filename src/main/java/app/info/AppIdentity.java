package app.info;

import android.content.Context;

/**
 * Names the app's own preference files.
 */
public class AppIdentity {

    /**
     * The package name, which also begins the platform's default preferences file name
     * (package name + "_preferences").
     */
    public static String getPreferencesPrefix(Context context) {
        // Example: package "com.example.app" gives the default file "com.example.app_preferences".
        return context.getPackageName();
    }
}
