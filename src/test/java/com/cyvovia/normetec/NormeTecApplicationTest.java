package com.cyvovia.normetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tormerio.app.framework.HSApplication;
import com.umeng.commonsdk.UMConfigure;

import app.content.AppExecutors;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NormeTecApplicationTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Started once before any test, so the application's own start, which Robolectric runs for
        // each test, finds the servers up.
        ShowScreen.startStandIns();
    }

    /** The manifest's Application starts as on a device: framework set-up, then the main-process start-up tasks. */
    @Test
    public void startRunsTheStartUpTasks() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof NormeTecApplication);
        assertSame(app, HSApplication.instance);
        assertSame(app, HSApplication.getAppContext());
        assertTrue(UMConfigure.getInitStatus());

        assertEquals(1, NormeTecApplication.versionCode);
        assertEquals("1.0", NormeTecApplication.versionName);
        assertTrue(NormeTecApplication.realStartTime > 0);
        assertEquals(HSApplication.getInstallationUuid(), NormeTecApplication.uuid);
        // first launch: recorded as such, and counted as the first login day
        assertTrue(NormeTecApplication.isFirstOpen);
        assertTrue(NormeTecApplication.firstOpenTime > 0);
        assertEquals(1, NormeTecApplication.loginDayCount);
        assertEquals(1, NormeTecApplication.firstVersionCode);
    }

    /** A second database request while a download is under way queues no second download to the same file. */
    @Test
    public void aSecondDatabaseRequestWhileDownloadingStartsNoSecondDownload() throws Exception {
        NormeTecApplication app = (NormeTecApplication) RuntimeEnvironment.getApplication();
        // the start's own download (first launch, after the config loads) is over
        Screens.waitUntil(() -> !NormeTecApplication.isDbDownloading);
        AppExecutors executors = app.threadPool;
        List<Runnable> queued = new ArrayList<>();
        // The task is only collected and never run, so the first download is still under way when
        // the second call comes.
        app.threadPool = new AppExecutors(null, queued::add, null);
        try {
            app.downloadChengyuDb();
            app.downloadChengyuDb();
            assertEquals(1, queued.size());
        } finally {
            app.threadPool = executors;
            // The queued download never runs to clear the flag. Static fields outlive the test, so
            // it is reset here.
            NormeTecApplication.isDbDownloading = false;
        }
    }
}
