package app.preference;

import app.info.DebugMode;

import java.util.HashMap;
import java.util.Map;

public abstract class PreferenceGuard extends BasePreferences {

    /**
     * This map is neither synchronized nor cleared, so the first mode recorded for a file holds
     * for the life of the process.
     */
    public static Map<String, Boolean> recordedModes = new HashMap<>();

    // Debug-only check: one preference file must always be accessed in the same mode (in-process or inter-process).
    public static void checkMode(String prefsName, boolean isInterProcess, String hints2) {
        // In non-debuggable builds nothing is recorded, so a mode mismatch goes unnoticed.
        if (!DebugMode.checkDebuggable()) {
            return;
        }
        Boolean mode = recordedModes.get(prefsName);
        if (mode == null) {
            // The first access decides the mode, and every later access to the same file is
            // compared against it.
            recordedModes.put(prefsName, isInterProcess);
        } else if (mode != isInterProcess) {
            // The hint names the accessor family that matches the recorded mode.
            throw new RuntimeException(hints2);
        }
    }

}
