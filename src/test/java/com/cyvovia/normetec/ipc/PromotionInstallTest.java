/*
 * The game's install request for a promoted app starts DownloadService. The test runs that service
 * by hand from the intent the game activity started. It then polls the application's started
 * activities until an ACTION_VIEW intent appears, and checks its APK MIME type and its file name.
 */
package com.cyvovia.normetec.ipc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.ShowScreen;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A cross-promoted app that the game asks to install is downloaded, then handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class PromotionInstallTest {

    /**
     * Runs once for the class, so the services ShowScreen starts are up before any test.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        ShowScreen.startStandIns();
    }

    @Test
    public void downloadedApkOpensTheInstaller() throws Exception {
        ShowScreen.setUpDevice();
        UnitySupportPlayerActivity game = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
        NativeAPI.installPromotionApp("成语大师", "com.example.idiom", "http://cdn.example/idiom.apk");
        // Robolectric does not run started services on its own, so the service is built from the
        // intent the game started; startCommand(0, 1) delivers it with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1);

        Intent[] installer = new Intent[1];
        // Each poll takes the next started activity and keeps it only if it is a VIEW intent,
        // skipping any others; the array lets the lambda store the match.
        Screens.waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                installer[0] = next;
            }
            return installer[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The file is named after the package, not the URL: "com.example.idiom" gives
        // "com.example.idiom.apk", where the URL's own last segment is "idiom.apk".
        assertEquals("com.example.idiom.apk", installer[0].getData().getLastPathSegment());
    }
}
