/*
 * Reports whether debug mode is on. An explicitly set state wins; otherwise the app's
 * FLAG_DEBUGGABLE is read once and cached.
 */
package app.info;

import android.content.pm.ApplicationInfo;

import com.tormerio.app.framework.HSApplication;

public class DebugMode {

    public static boolean isDebugEnabled() {
        if (state == DebugState.NOT_SET) {
            return checkDebuggable();
        } else {
            return state == DebugState.ENABLED;
        }
    }

    public static boolean debuggable;
    public static boolean resolved;

    /**
     * While this stays NOT_SET, isDebugEnabled falls back to the manifest flag.
     */
    public static DebugState state = DebugState.NOT_SET;

    public enum DebugState {
        NOT_SET,
        ENABLED,
        DISABLED
    }

    public static boolean checkDebuggable() {
        if (resolved) {
            return debuggable;
        }
        if (HSApplication.getAppContext() == null) {
            // With no app context yet, false is returned without setting resolved, so a later call
            // checks again.
            return false;
        }
        debuggable = (0 != (HSApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        resolved = true;
        return debuggable;
    }

}
