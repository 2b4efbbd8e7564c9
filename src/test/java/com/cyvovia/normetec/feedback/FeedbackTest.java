/*
 * Tests the feedback page that NativeAPI.openFeedback opens. An empty submit is refused with a
 * toast and the page stays open. Once text is entered, the page finishes and a POST /feedback
 * request reaches the game server.
 */
package com.cyvovia.normetec.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.yqs.cn.jsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void emptyFeedbackIsRefusedAndTextIsSent() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        // The recorder is set up before the page opens so that it captures the request made on
        // submit.
        List<String> requests = Screens.recordGameServerRequests();
        NativeAPI.openFeedback();
        FeedbackActivity page = Screens.open(game, FeedbackActivity.class);

        page.findViewById(R.id.feedback_submit_btn).performClick();
        assertEquals(page.getString(R.string.feedback_toast_empty_content), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.feedback_content)).setText("第三关的答案不对");
        page.findViewById(R.id.feedback_submit_btn).performClick();
        // The page finishes straight after the tap, without waiting for the request, so the
        // request is awaited afterwards.
        assertTrue(page.isFinishing());
        Screens.waitUntil(() -> requests.contains("POST /feedback"));
    }
}
