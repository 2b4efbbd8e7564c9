package app.pig;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import app.etl.params.EventData;
import d.a.e.d.listener.Listener;
import lib.framework.commons.notification.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValueNotifierTest {

    @Test
    public void coinValueReachesListenersOfItsNameUntilUnregistered() {
        final List<String> heard = new ArrayList<>();
        Listener listener = new Listener() {
            @Override
            public void onEvent(String event, EventData data) {
                heard.add(event + " " + data);
            }
        };
        NotificationCenter.register("notification_refresh_coin_value", listener);

        ValueNotifier.sendCoinValue(5);
        ValueNotifier.sendPigValue(1.5);
        NotificationCenter.unregister(listener);
        ValueNotifier.sendCoinValue(6);

        assertEquals(1, heard.size());
        assertEquals("notification_refresh_coin_value {hs_bundle_value_key=5.0}", heard.get(0));
    }
}
