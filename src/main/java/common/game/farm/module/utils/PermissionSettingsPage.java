package common.game.farm.module.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's system settings page (where the user grants permissions); coming back
 * returns to the caller's onActivityResult.
 */
public class PermissionSettingsPage {

    public static void open(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI with this app's package name selects this app's details page. The page
        // returns no data, so the caller must check permissions again.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
