/*
 * Listener whose onEvent ignores every event it receives.
 */
package d.a.e.d.listener;

import app.etl.params.EventData;

public class NoOpListener implements Listener {

    @Override
    public void onEvent(String event, EventData data) {
    }

}
