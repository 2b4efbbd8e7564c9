/*
 * Broadcasts refreshed pig and coin values through NotificationCenter under separate notification
 * names. Both put the number as a double under one bundle key, widening the coin int.
 */
package app.pig;

import app.etl.params.EventData;
import lib.framework.commons.notification.NotificationCenter;

public class ValueNotifier {

    public static void sendPigValue(double value) {
        EventData bundle = new EventData();
        bundle.putDouble("hs_bundle_value_key", value);
        NotificationCenter.sendNotification("notification_refresh_pig_value", bundle);
    }

    public static void sendCoinValue(int value) {
        EventData bundle = new EventData();
        bundle.putDouble("hs_bundle_value_key", (double) value);
        NotificationCenter.sendNotification("notification_refresh_coin_value", bundle);
    }
}
