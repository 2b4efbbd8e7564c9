/*
 * Reads typed members of a variation by name. The boolean, double and string getters take a
 * fallback default, while the resource getter does not.
 */
package app.autopilot.sdk;

import android.support.annotation.NonNull;

import autopilot.FileLocation;

/**
 * The typed members of a variation.
 */
public interface Members {
    boolean getBoolean(@NonNull String memberName, boolean defaultValue);

    double getDouble(@NonNull String memberName, double defaultValue);

    FileLocation getResource(@NonNull String memberName);

    String getString(@NonNull String memberName, @NonNull String defaultValue);
}
