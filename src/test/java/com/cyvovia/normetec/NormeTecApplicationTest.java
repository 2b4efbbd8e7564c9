package com.cyvovia.normetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tormerio.app.framework.HSApplication;
import com.umeng.commonsdk.UMConfigure;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NormeTecApplicationTest {

    @BeforeClass
    public static void standIns() throws Exception {
        ShowScreen.startStandIns();
    }

    /** The manifest's Application starts as on a device: framework set-up, then the main-process start-up tasks. */
    @Test
    public void startRunsTheStartUpTasks() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof NormeTecApplication);
        assertSame(app, HSApplication.j);
        assertSame(app, HSApplication.f());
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
}
