package event.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A custom event that fails to upload is kept in the store and goes out on the next upload of the
 * cached events, to the config server that takes the app's custom events.
 */
@RunWith(RobolectricTestRunner.class)
public class EventUploadManagerTest {

    @Test
    public void failedUploadIsSentOnTheNextTry() throws Exception {
        ConfigServer.start();
        EventUploadManager manager = new EventUploadManager();
        manager.enabled = true;
        manager.database = new EventDatabase();
        String url = manager.url;
        // no server answers this host
        manager.url = "http://offline.example/api/v1/custom_event";
        String body = "{\"event_name\":\"custom_event\",\"roas_name\":\"retry-" + System.nanoTime() + "\"}";

        manager.uploadCustomEvent(body);
        long end = System.currentTimeMillis() + 10000;
        while (DatabaseUtils.queryNumEntries(manager.database.getReadableDatabase(), "saved_events") == 0
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, DatabaseUtils.queryNumEntries(manager.database.getReadableDatabase(), "saved_events"));
        assertTrue(!ConfigServer.customEvents().contains(body));

        manager.url = url;
        manager.uploadCachedEvents();
        end = System.currentTimeMillis() + 10000;
        while (!ConfigServer.customEvents().contains(body) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(ConfigServer.customEvents().contains(body));
        assertEquals(0, DatabaseUtils.queryNumEntries(manager.database.getReadableDatabase(), "saved_events"));
    }
}
