/*
 * Forwards an app event from a request bundle to EventReporter.trackAppEvent, taking a name and an
 * optional numeric value. createInstance builds the handler, which returns null in every case.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.EventReporter;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class EventLogAction extends LazyProvider {
    @Override
    public CallHandler createInstance(final Context context) {
        return new CallHandler(context) {
            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public Bundle handle(Bundle requestData) {
                if (requestData != null) {
                    String eventName = requestData.getString("EXTRA_KEY_EVENT_NAME", null);
                    // A boxed Double keeps "no value" apart from 0.0: an absent key gives null,
                    // and a bundle holding 2.5 gives 2.5. The event name also defaults to null
                    // when it is missing.
                    Double eventValue = requestData.containsKey("EXTRA_KEY_EVENT_VALUE") ?
                            Double.valueOf(requestData.getDouble("EXTRA_KEY_EVENT_VALUE")) : null;

                    EventReporter.getInstance().trackAppEvent(getContext(), eventName, eventValue);
                }
                return null;
            }
        };
    }
}
