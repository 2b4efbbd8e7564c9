/*
 * Builds this package's framework permission name: the package name plus a fixed suffix.
 */
package app.security;

import android.content.Context;

public class PermissionNames {
    public static String getFrameworkPermission(Context context) {
        return context.getPackageName() + ".permission.FRAMEWORK_SECURITY";
    }
}
