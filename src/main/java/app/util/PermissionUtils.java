package app.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

    /**
     * The result arrives in the activity's onRequestPermissionsResult with this request code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // A FragmentActivity accepts only request codes that fit in the lower 16 bits.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int getPermissionStatus(Context context, String permission) {
        // Only checks the permission. The user is never prompted.
        return ActivityCompat.checkSelfPermission(context, permission);
    }
}
