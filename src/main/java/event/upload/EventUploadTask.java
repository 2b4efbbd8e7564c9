/*
 * One upload job, run on the worker handler. It builds a POST to the manager's url as read at run
 * time, with a JSON content type and the given body. The reply goes to an EventUploadCallback,
 * which reads persist and event back from this task.
 */
package event.upload;

import app.http.request.connection.HttpConnection;
import app.http.request.HttpRequest;

import net.vallara.ads.adserver.model.EventDao;

public class EventUploadTask implements Runnable {

    public final EventUploadManager manager;
    public final String body;
    public final boolean persist;
    public final EventDao event;

    public EventUploadTask(EventUploadManager manager, String body, boolean persist, EventDao event) {
        this.manager = manager;
        this.body = body;
        this.persist = persist;
        this.event = event;
    }

    @Override
    public void run() {
        HttpRequest request = new HttpRequest(EventUploadManager.getUrl(manager), HttpConnection.HttpMethod.POST);
        request.addHeader("Content-Type", "application/json");
        request.setBody(body);
        request.setResponseListener(new EventUploadCallback(this));
        request.startOnNewHandler();
    }
}
