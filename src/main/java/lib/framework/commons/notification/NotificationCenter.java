package lib.framework.commons.notification;

import app.etl.params.EventData;

import d.a.e.d.listener.CallbackHub;
import d.a.e.d.listener.Listener;

/**
 * The app's event bus, over CallbackHub's shared registry: listeners registered here and there hear
 * the same events. Each event is delivered on the main thread, and sendNotification returns once
 * the listeners have run.
 */
public class NotificationCenter {

    public static void register(String name, Listener listener) {
        // Goes into CallbackHub's shared registry, so listeners added here or there are one set.
        CallbackHub.addListener(name, listener);
    }

    public static void unregister(Listener listener) {
        CallbackHub.removeListener(listener);
    }

    /**
     * Without data the event goes through dispatch; with data, through dispatchAsync.
     */
    public static void sendNotification(String name) {
        CallbackHub.registry.dispatch(name);
    }

    public static void sendNotification(String name, EventData data) {
        CallbackHub.registry.dispatchAsync(name, data);
    }
}
