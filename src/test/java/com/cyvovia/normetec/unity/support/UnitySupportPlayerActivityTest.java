package com.cyvovia.normetec.unity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.cyvovia.normetec.ShowScreen;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnitySupportPlayerActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        ShowScreen.startStandIns();
    }

    @Before
    public void setUp() {
        ShowScreen.setUpDevice();
    }

    @Test
    public void disagreeKeepsTheConsentView() {
        UnitySupportPlayerActivity activity = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
        View consent = activity.findViewById(R.id.privacy_view_root);
        assertEquals(View.VISIBLE, consent.getVisibility());

        activity.findViewById(R.id.privacy_disagree_button).performClick();

        assertEquals(activity.getString(R.string.privacy_force_agree_text), ShadowToast.getTextOfLatestToast());
        assertFalse(UnitySupportPlayerActivity.isAgreePrivacy(activity));
        assertEquals(View.VISIBLE, consent.getVisibility());
    }

    @Test
    public void agreeLogsInAndShowsTheGame() throws Exception {
        UnityPlayer.sentMessages.clear();
        UnitySupportPlayerActivity activity = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();

        activity.findViewById(R.id.privacy_agree_button).performClick();

        assertTrue(UnitySupportPlayerActivity.isAgreePrivacy(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.privacy_view_root).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unity_load_view_root).getVisibility());
        String profile = null;
        for (long end = System.currentTimeMillis() + 15000; profile == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            profile = sentTo("UserProfileSuccess");
        }
        assertTrue(profile, profile != null && profile.contains("user_id"));
    }

    static String sentTo(String method) {
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[1].equals(method)) {
                    return m[2];
                }
            }
        }
        return null;
    }
}
