/*
 * Handles the HTTP reply for one EventUploadTask. A 200 reply to a non-persisted upload records a
 * sent-event row. Any other code becomes an AdError and is treated as a failure, where a persisted
 * upload saves its body for retry and any other is only logged.
 */
package event.upload;

import app.etl.params.AdError;
import app.etl.params.Logger;
import app.http.request.HttpRequest;

public class EventUploadCallback implements HttpRequest.ResponseListener {

    public final EventUploadTask task;

    public EventUploadCallback(EventUploadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(HttpRequest request) {

        Logger.info("BasilEventRequestManager", "onConnectionFinished");
        // A null request matches neither branch, so nothing is recorded, saved or logged.
        if (request != null && 200 == request.getResponseCode()) {
            if (!task.persist && EventUploadManager.getDatabase(task.manager) != null && task.event != null) {
                EventUploadManager.getDatabase(task.manager).insertEvent(task.event);
            }
        }
        if (request != null && request.getResponseCode() != 200) {
            AdError error = new AdError(request.getResponseCode(), request.getResponseMessage());
            onFailure(request, error);
        }
    }

    @Override
    public void onFailure(HttpRequest request, AdError error) {
        // Saves the URL together with the body; uploadCachedEvents sends the body again later.
        if (task.persist && EventUploadManager.getDatabase(task.manager) != null) {
            EventUploadManager.getDatabase(task.manager).saveEvent(EventUploadManager.getUrl(task.manager), task.body);
        } else {
            Logger.info("BasilEventRequestManager", "onConnectionFailed   " + request + "  AcbError  " + error);
        }
    }
}
