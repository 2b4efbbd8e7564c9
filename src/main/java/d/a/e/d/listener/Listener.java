package d.a.e.d.listener;

import app.etl.params.EventData;

/**
 * Receives dispatched events; data may be null when the event was sent through dispatch(String).
 */
public interface Listener {

    /**
     * 传递事件
     * @param event
     * @param data
     */
    void onEvent(String event, EventData data);

}
