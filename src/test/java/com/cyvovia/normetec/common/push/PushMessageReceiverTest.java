package com.cyvovia.normetec.common.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvovia.normetec.NormeTecApplication;
import com.google.gson.JsonObject;

import core.framework.platform.push.PushToken;

import gameserver.GameServer;

import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start registers the device with the push SDK; a notification that the push SDK shows and one
 * the user opens reach the manifest's receiver and are reported: show and click as ES log events,
 * the click also as a push open report with the device's token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before the application's own start, which Robolectric runs for each test and
        // which registers the device.
        GameServer.start();
    }

    @Test
    public void tokenShowAndClickAreReported() throws Exception {
        // the start registered the device with the push SDK (NormeTecApplication.initAliPush)
        final NormeTecApplication app = (NormeTecApplication) RuntimeEnvironment.getApplication();
        // The token is read after the start has registered the device. The push open report must
        // carry this same value.
        final String token = PushToken.getToken();

        // setPackage limits the broadcast to this app's receivers. push_id is carried only inside
        // the extraMap JSON.
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "签到提醒").putExtra("summary", "今日奖励").putExtra("extraMap", "{\"push_id\":\"7\"}"));
        app.sendBroadcast(new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("title", "签到提醒").putExtra("summary", "今日奖励").putExtra("extraMap", "{\"push_id\":\"7\"}"));

        // Each wait scans all reports from the start, so the order the reports arrive in does not
        // matter.
        JsonObject show = waitFor("POST datalog/events", body -> event(body).get("name").getAsString().equals("idiom_push_show"));
        assertEquals(7, event(show).get("push_id").getAsInt());
        JsonObject click = waitFor("POST datalog/events", body -> event(body).get("name").getAsString().equals("idiom_push_click"));
        assertEquals(7, event(click).get("push_id").getAsInt());
        waitFor("POST push/open", body -> token.equals(body.get("target_value").getAsString()));
    }

    private static JsonObject event(JsonObject esLog) {
        // Only the first event of each log is checked.
        return esLog.getAsJsonArray("events").get(0).getAsJsonObject();
    }

    /** The decrypted body of the first report of that call that matches. */
    private static JsonObject waitFor(String call, Predicate<JsonObject> match) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // A report that arrived before this call is found on the first pass.
        while (System.currentTimeMillis() < end) {
            synchronized (GameServer.reports()) {
                for (JsonObject report : GameServer.reports()) {
                    JsonObject body = report.getAsJsonObject("body");
                    if (call.equals(report.get("call").getAsString()) && match.test(body)) {
                        return body;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After a minute with no matching report.
        throw new AssertionError("no matching " + call);
    }
}
